// Stand-in for the billing server of the activation screens (outside code that can't be had here).
// A plain HTTP server on this machine that answers every request "unpaid": the body ends with the
// code 115 (您还没有订购本业务请先订购). It never activates anything.
// Run: java stubs/BillingStub.java [port]   (default 8086; the JAD's Billing-URL points at it)
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class BillingStub {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = "billing result_code=115".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("billing stand-in on http://127.0.0.1:" + port + "/");
    }
}
