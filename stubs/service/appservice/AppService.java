/*
 * Stand-in for the app service, the maker's own server, which can't be had here: a plain Java program on
 * the JDK's HTTP server. It answers a SOAP 1.1 POST to /services/AppService for getDordaRixDownloadUrl with
 * the address at which it serves SamanakAndroid.apk, answers any other method with a SOAP fault, and serves
 * each file of its folder by GET (404 for a file it lacks).
 *
 * Start: java stubs/service/appservice/AppService.java [port, 8080 by default] [folder of APK files]
 */
package appservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AppService {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : ".");
        start(port, folder);
        System.out.println("App service on http://127.0.0.1:" + port + "/services/AppService, serving " + folder.toAbsolutePath());
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/services/AppService", AppService::answer);
        server.createContext("/", exchange -> serve(exchange, folder.toAbsolutePath().normalize()));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String method = "";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            for (Node child = body.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    method = child.getLocalName();
                    break;
                }
            }
        } catch (Exception e) {
            method = "(unreadable request)";
        }
        String content;
        int status;
        if (method.equals("getDordaRixDownloadUrl")) {
            status = 200;
            content = "<ns2:getDordaRixDownloadUrlResponse xmlns:ns2=\"http://app-service.example/\"><return>http://"
                    + exchange.getRequestHeaders().getFirst("Host") + "/SamanakAndroid.apk</return>"
                    + "</ns2:getDordaRixDownloadUrlResponse>";
        } else {
            status = 500;
            content = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>No such method: " + method
                    + "</faultstring></soap:Fault>";
        }
        byte[] response = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\">"
                + "<soap:Body>" + content + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
        exchange.sendResponseHeaders(status, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private static void serve(HttpExchange exchange, Path folder) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!exchange.getRequestMethod().equals("GET") || !file.startsWith(folder) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }
}
