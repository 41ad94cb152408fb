/*
 * Stand-in for ksoap2's HttpTransportSE: posts the request as a SOAP 1.1 envelope over HTTP and
 * parses the answer into SoapObjects. Setting: the system property ksoap2.endpoint, when set,
 * replaces the URL the app names, so every call goes to that service instead.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds the request envelope by hand from the SoapObject's properties, writing each value as
 * escaped text with no type attributes and ignoring the envelope's version, dotNet and
 * encodingStyle, unlike ksoap2, which serializes by them; it then reads the answer's Body and
 * stores its first element on bodyIn as nested SoapObjects and SoapPrimitives.
 */
public class HttpTransportSE {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body><")
                .append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            xml.append('<').append(name).append('>').append(escape(value == null ? "" : value.toString()))
                    .append("</").append(name).append('>');
        }
        xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");

        String endpoint = System.getProperty("ksoap2.endpoint", url);
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        byte[] answer;
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            answer = in == null ? new byte[0] : in.readAllBytes();
        }
        Element body = parseBody(answer);
        Element first = firstChild(body);
        // A SOAP Fault or an HTTP status of 400 or more raises a plain IOException holding only
        // the fault text, whereas ksoap2 throws a SoapFault with the fault code and string parsed
        // out.
        if (first == null || "Fault".equals(first.getLocalName()) || status >= 400) {
            throw new IOException("SOAP call failed (" + status + "): " + (first == null ? "" : first.getTextContent()));
        }
        envelope.bodyIn = read(first);
    }

    private static Element parseBody(byte[] answer) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer)).getDocumentElement();
            for (Element e = firstChild(root); e != null; e = next(e)) {
                if ("Body".equals(e.getLocalName())) {
                    return e;
                }
            }
        } catch (Exception e) {
            throw new IOException("unreadable SOAP answer", e);
        }
        throw new IOException("SOAP answer without a body");
    }

    /** An element with children becomes a SoapObject, one with text its text, an empty one anyType{}. */
    private static Object read(Element element) {
        Element child = firstChild(element);
        if (child == null && !element.getTextContent().isEmpty()) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), "anyType");
        for (; child != null; child = next(child)) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    private static Element firstChild(Node node) {
        Node child = node.getFirstChild();
        while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element next(Node node) {
        Node sibling = node.getNextSibling();
        while (sibling != null && sibling.getNodeType() != Node.ELEMENT_NODE) {
            sibling = sibling.getNextSibling();
        }
        return (Element) sibling;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
