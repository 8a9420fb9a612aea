// Stand-in for the app's server (its maker's, which can't be had here). It answers the profile screen's calls on
// the wire of the README: PROFILECOMPLETELIST with the fields of a profile held in memory (loaded from profile.xml),
// PROFILECOMPLETEREG by saving the values sent and answering the user's password.
// Start: java stubs/RemoteCallServer.java [port, default 8080] [profile file, default stubs/profile.xml]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RemoteCallServer {

    private final Document profile;
    private final HttpServer server;

    public RemoteCallServer(int port, String profileFile) throws Exception {
        profile = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(profileFile));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new RemoteCallServer(port, args.length > 1 ? args[1] : "stubs/profile.xml");
        System.out.println("RemoteCallServer on http://localhost:" + port + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body;
        try {
            Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element response = reply.createElement("response");
            reply.appendChild(response);
            Element errorMessage = append(response, "errorMessage", "");
            append(response, "message", "");
            String fun = form.getOrDefault("fun", "");
            if (fun.equals("PROFILECOMPLETELIST")) {
                NodeList fields = profile.getElementsByTagName("field");
                for (int i = 0; i < fields.getLength(); i++) {
                    response.appendChild(reply.importNode(fields.item(i), false));
                }
            } else if (fun.equals("PROFILECOMPLETEREG")) {
                errorMessage.setTextContent(register(form.getOrDefault("v01", ""), form.getOrDefault("v02", ""), response));
            } else {
                errorMessage.setTextContent("Funzione sconosciuta: " + fun);
            }
            StringWriter xml = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(xml));
            body = xml.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Saves each value under its code and appends the password to the response; the error's text, or "". */
    private String register(String v01, String v02, Element response) {
        String[] codes = v01.split("\\|", -1);
        String[] values = v02.split("\\|", -1);
        if (codes.length != values.length) {
            return "Codici e valori non corrispondono: " + codes.length + " codici, " + values.length + " valori";
        }
        List<List<Element>> targets = new ArrayList<>();
        for (String code : codes) {
            List<Element> withCode = fieldsWithCode(code);
            if (withCode.isEmpty()) {
                return "Campo sconosciuto: " + code;
            }
            targets.add(withCode);
        }
        Element password = (Element) profile.getElementsByTagName("password").item(0);
        for (int i = 0; i < codes.length; i++) {
            for (Element field : targets.get(i)) {
                field.setAttribute("value", values[i]);
                if (field.getAttribute("inputType").equals("PASSWORD") && !values[i].isEmpty()) {
                    password.setTextContent(values[i]);
                }
            }
        }
        append(response, "password", password.getTextContent());
        return "";
    }

    private List<Element> fieldsWithCode(String code) {
        List<Element> found = new ArrayList<>();
        NodeList fields = profile.getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++) {
            if (((Element) fields.item(i)).getAttribute("code").equals(code)) {
                found.add((Element) fields.item(i));
            }
        }
        return found;
    }

    private static Element append(Element parent, String tag, String text) {
        Element child = parent.getOwnerDocument().createElement(tag);
        child.setTextContent(text);
        parent.appendChild(child);
        return child;
    }
}
