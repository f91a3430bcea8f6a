// Stand-in for ksoap2's SoapSerializationEnvelope: writes a SoapObject request as a SOAP 1.1
// document and reads the text of the reply's result element back.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** True puts the request's namespace on the method element as the default, as .NET services expect. */
    public boolean dotNet;
    private SoapObject bodyOut;
    private Object bodyIn;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The text of the reply's result, or null before a reply has been read. */
    public Object getResponse() {
        return bodyIn;
    }

    public byte[] write() {
        String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(bodyOut.namespace).append("\">");
        for (PropertyInfo p : bodyOut.properties) {
            String value = String.valueOf(p.value).replace("&", "&amp;").replace("<", "&lt;");
            xml.append('<').append(p.name).append('>').append(value).append("</").append(p.name).append('>');
        }
        xml.append("</").append(tag).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads Envelope > Body > method response > result and keeps the result's text. */
    public void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        boolean inBody = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getDepth() == 2) {
                inBody = "Body".equals(parser.getName());
            } else if (inBody && parser.getDepth() == 4) {
                // Keeps only a String, where ksoap2 builds a SoapPrimitive or SoapObject; a SOAP
                // Fault is not raised as a SoapFault here, since the text of its first child at
                // this depth is taken as the result.
                bodyIn = parser.nextText();
                return;
            }
        }
    }
}
