// Stand-in for the device's native XML parser: Robolectric hosts android.util.Xml without Android's
// native Expat, so Xml.parse fails there (UnsatisfiedLinkError). This Robolectric shadow of Xml's
// private newXMLReader(), which every Xml.parse overload calls, hands out the JDK's namespace-aware
// SAX reader instead. Registered in src/test/resources/robolectric.properties (shadows=).
package standin.host;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static XMLReader newXMLReader() throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newSAXParser().getXMLReader();
    }
}
