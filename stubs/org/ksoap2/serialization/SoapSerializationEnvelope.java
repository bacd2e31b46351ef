// Stand-in for ksoap2's SoapSerializationEnvelope: writes the request as a SOAP 1.1 envelope in the
// .NET form (parameters in the method's namespace, no xsi:type) and reads the reply's Body.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    // The callers always set both to true, the only form written here.
    public boolean dotNet;
    public boolean implicitTypes;

    private SoapObject request;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        // Only 110 is accepted here; ksoap2 also builds envelopes for SOAP 1.0 (100) and 1.2
        // (120).
        if (version != 110) {
            throw new IllegalArgumentException("only SOAP 1.1 (110) is supported: " + version);
        }
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    // The single child of the reply's method Response element, a Vector when it holds several,
    // null when it holds none.
    public Object getResponse() {
        return response;
    }

    public byte[] createRequest() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:soap=\"").append(ENV).append("\">");
        xml.append("<soap:Body>");
        xml.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        for (PropertyInfo property : request.properties) {
            String name = property.getName();
            Object value = property.getValue();
            if (value == null) {
                xml.append('<').append(name).append(" xsi:nil=\"true\" />");
            } else {
                xml.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
        xml.append("</").append(request.getName()).append('>');
        xml.append("</soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    // Reads a reply envelope; a Fault in the Body is thrown as SoapFault.
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        response = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);

        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (ENV.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
            readElement(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, null);

        Object element = readElement(parser);
        if (!(element instanceof SoapObject)) {
            throw new XmlPullParserException("text where an element was expected in the SOAP Body");
        }
        SoapObject body = (SoapObject) element;
        if (ENV.equals(body.getNamespace()) && "Fault".equals(body.getName())) {
            // The fault is thrown during parsing here, so HttpTransportSE.call throws it. ksoap2
            // instead keeps the fault as bodyIn and throws it from getResponse.
            throw new SoapFault(body.getPropertySafelyAsString("faultcode", ""), body.getPropertySafelyAsString("faultstring", ""));
        }
        if (body.getPropertyCount() == 1) {
            response = body.getProperty(0);
        } else if (body.getPropertyCount() > 1) {
            Vector<Object> values = new Vector<Object>();
            for (int i = 0; i < body.getPropertyCount(); i++) {
                values.add(body.getProperty(i));
            }
            response = values;
        }
    }

    // From a start tag to its end tag: a SoapObject of the child elements, a SoapPrimitive of the
    // text when there are none, an empty SoapObject when there is neither.
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Attributes are not read here, so a reply element marked xsi:nil="true" becomes an empty
        // SoapObject; ksoap2 reads such an element as null.
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                PropertyInfo property = new PropertyInfo();
                property.setName(parser.getName());
                property.setValue(readElement(parser));
                object.addProperty(property);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("reply ends inside " + object.getName());
            }
            event = parser.next();
        }
        if (object.getPropertyCount() == 0 && text.length() > 0) {
            return new SoapPrimitive(text.toString());
        }
        return object;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
