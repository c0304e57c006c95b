// Stand-in for the maker's report server, which can't be had here. Run it as
//     java stubs/ReportServer.java PORT
// It listens on 127.0.0.1 only, prints each report it receives field by field and answers 200.

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ReportServer
{
    public static void main(String[] args) throws Exception
    {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody())
            {
                body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            }

            StringBuilder report = new StringBuilder("== report: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n");
            // The body is "&name=value" pairs, values not escaped.
            for (String field : body.split("&"))
            {
                if (!field.isEmpty())
                {
                    int eq = field.indexOf('=');
                    report.append(eq < 0 ? field : field.substring(0, eq) + ": " + field.substring(eq + 1)).append('\n');
                }
            }
            System.out.print(report);
            System.out.flush();

            byte[] answer = "ok".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("ReportServer listening on http://127.0.0.1:" + port + "/");
    }
}
