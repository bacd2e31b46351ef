// Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 envelope over HTTP(S) and reads the reply.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    // Set by the callers; nothing is recorded here.
    public boolean debug;

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequest();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(request.length);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The action is wrapped in quotes here, and a null action is sent as "null". ksoap2
            // sends the action unchanged, and a quoted empty string when it is null.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                envelope.parseResponse(connection.getInputStream());
                return;
            }
            // Any other status is an error; a SOAP fault in its body is thrown as SoapFault.
            InputStream error = connection.getErrorStream();
            if (error != null) {
                try {
                    envelope.parseResponse(error);
                } catch (XmlPullParserException e) {
                    // not a SOAP envelope: reported by the status below
                }
            }
            throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " from " + url);
        } finally {
            connection.disconnect();
        }
    }
}
