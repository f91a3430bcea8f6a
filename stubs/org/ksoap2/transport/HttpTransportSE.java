// Stand-in for ksoap2's HttpTransportSE: posts a SOAP envelope to its URL over HTTP(S) and reads
// the reply back into the envelope.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;
    /** When set, call keeps the raw request and reply in requestDump and responseDump. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.write();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            OutputStream out = con.getOutputStream();
            out.write(request);
            out.close();
            byte[] reply = con.getInputStream().readAllBytes();
            if (debug) {
                requestDump = new String(request, StandardCharsets.UTF_8);
                responseDump = new String(reply, StandardCharsets.UTF_8);
            }
            envelope.parse(new ByteArrayInputStream(reply));
        } finally {
            con.disconnect();
        }
    }
}
