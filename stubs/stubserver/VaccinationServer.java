// Stand-in for the ministry's vaccination SOAP server (VaccinationPDAServices.asmx on
// vaccination-services.example): answers the app's SOAP 1.1 calls over HTTP and HTTPS on this machine.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Runs a loopback SOAP server: start() binds HTTP and, when a PKCS12 keystore path is set, HTTPS,
 * sharing one four-thread daemon pool, and routes both endpoint paths to handle, while a
 * synchronized flag makes later calls return once a start has succeeded. handle accepts only POST
 * and takes the first element under the Body as the method name. It passes that element's child
 * elements as name-to-text parameters, skipping any whose xsi:nil is "true", and lets
 * VaccinationData fill a MethodResult element inside MethodResponse. Malformed XML or an
 * IllegalArgumentException gives a soap:Client fault, and any other exception gives a soap:Server
 * fault carrying its toString; both are sent with status 500.
 */
public class VaccinationServer {

    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String TEMPURI = "http://tempuri.org/";
    private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String[] PATHS = {"/PDAServices/VaccinationPDAServices.asmx",
            "/Vaccinations.PDAServices/VaccinationPDAServices.asmx"};
    private static final VaccinationData DATA = new VaccinationData();
    private static boolean started;

    /** Serves HTTP on 127.0.0.1:80 and, when stubserver.keystore is set, HTTPS on 127.0.0.1:443; once. */
    public static synchronized void start() {
        if (started)
            return;
        try {
            ExecutorService pool = Executors.newFixedThreadPool(4, task -> {
                Thread thread = new Thread(task, "stubserver");
                thread.setDaemon(true);
                return thread;
            });
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubserver.httpPort", 80)), 0);
            serve(http, pool);
            String keystore = System.getProperty("stubserver.keystore");
            if (keystore == null) {
                System.out.println("stubserver: stubserver.keystore is not set, HTTPS is not served");
            } else {
                char[] password = System.getProperty("stubserver.storepass", "").toCharArray();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keystore)) {
                    keys.load(in, password);
                }
                KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                managers.init(keys, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(managers.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubserver.httpsPort", 443)), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                serve(https, pool);
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stubserver could not start", e);
        }
    }

    /** The last activation code "sent by SMS" to mobileNumber, or null. */
    public static String sentCode(String mobileNumber) {
        return DATA.sentCode(mobileNumber);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stubserver: serving");
        Thread.currentThread().join();
    }

    private static void serve(HttpServer server, ExecutorService pool) {
        for (String path : PATHS)
            server.createContext(path, VaccinationServer::handle);
        server.setExecutor(pool);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 500;
        byte[] reply;
        try {
            if (!exchange.getRequestMethod().equals("POST"))
                throw new IllegalArgumentException("Only POST is served");
            Document request;
            try (InputStream in = exchange.getRequestBody()) {
                request = builder().parse(in);
            }
            Element call = child(child(request.getDocumentElement(), "Body"), null);
            Map<String, String> params = new HashMap<>();
            for (Element param : elements(call))
                if (!param.getAttributeNS(XSI, "nil").equals("true"))
                    params.put(param.getLocalName(), param.getTextContent());
            Document document = envelope();
            Element response = document.createElementNS(TEMPURI, call.getLocalName() + "Response");
            response.setAttributeNS(XMLNS, "xmlns", TEMPURI);
            child(document.getDocumentElement(), "Body").appendChild(response);
            Element result = VaccinationData.add(response, call.getLocalName() + "Result", null);
            DATA.call(call.getLocalName(), params, result);
            reply = bytes(document);
            status = 200;
        } catch (IllegalArgumentException | SAXException e) {
            reply = fault("soap:Client", e.getMessage());
        } catch (Exception e) {
            reply = fault("soap:Server", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] fault(String code, String message) throws IOException {
        try {
            Document document = envelope();
            Element fault = document.createElementNS(SOAP, "soap:Fault");
            child(document.getDocumentElement(), "Body").appendChild(fault);
            for (String[] field : new String[][]{{"faultcode", code}, {"faultstring", message}}) {
                Element element = document.createElementNS(null, field[0]);
                element.setTextContent(field[1]);
                fault.appendChild(element);
            }
            return bytes(document);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Document envelope() throws Exception {
        Document document = builder().newDocument();
        Element envelope = document.createElementNS(SOAP, "soap:Envelope");
        envelope.setAttributeNS(XMLNS, "xmlns:xsi", XSI);
        envelope.setAttributeNS(XMLNS, "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        document.appendChild(envelope);
        envelope.appendChild(document.createElementNS(SOAP, "soap:Body"));
        return document;
    }

    private static byte[] bytes(Document document) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        return out.toByteArray();
    }

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler());
        return builder;
    }

    private static List<Element> elements(Node parent) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element)
                list.add((Element) node);
        return list;
    }

    /** The first child element of parent with that local name (any name when null). */
    private static Element child(Element parent, String localName) {
        for (Element element : elements(parent))
            if (localName == null || localName.equals(element.getLocalName()))
                return element;
        throw new IllegalArgumentException("No " + (localName == null ? "method" : localName) + " element in the request");
    }
}
