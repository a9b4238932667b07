package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The XML adapter over kXML2: standard event numbers, attributes, getText() reading the element text
 * at its start tag (as ResponseParser2 uses it), and every parse error as the checked ParseException.
 */
public class XmlParserTest {

    private static XmlParser parser(String xml) throws Exception {
        XmlParser p = new XmlPullReader();
        p.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
        return p;
    }

    @Test
    public void eventsAttributesAndElementText() throws Exception {
        XmlParser p = parser("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<R><Item Name=\"\u4e2d&amp;\" url=\"u\"/><d>DG 1</d><e/>x</R>");
        assertEquals(0, p.getEventType());
        assertEquals(2, p.next());
        assertEquals("R", p.getName());
        assertEquals(2, p.nextEvent());
        assertEquals(2, p.getAttributeCount());
        assertEquals("Name", p.getAttributeName(0));
        assertEquals("\u4e2d&", p.getAttributeValue(0));
        assertEquals(3, p.next());
        assertEquals(2, p.next());
        assertEquals("DG 1", p.getText());
        assertEquals(3, p.isEnd());
        assertEquals(2, p.next());
        assertEquals("", p.getText());
        assertEquals(4, p.next());
        assertEquals(3, p.next());
        assertEquals(1, p.next());
        assertEquals(1, p.isEnd());

        ResponseParser2 directive = new ResponseParser2();
        directive.parse(new ByteArrayInputStream(("<r><errcode val=\"0\"/><directive>DG 1</directive>"
                + "<port>1066</port><message>ok</message></r>").getBytes("UTF-8")));
        assertEquals("DG 1", directive.getResponse().getDirective());
        assertEquals("1066", directive.getResponse().getPort());
        assertEquals("ok", directive.getResponse().getMessage());
    }

    @Test
    public void brokenXmlIsAParseException() throws Exception {
        String[] broken = {"<r><a></b></r>", "<r><a x=\"1></a></r>", "<r>&nbsp;</r>"};
        for (int i = 0; i < broken.length; i++) {
            XmlParser p = parser(broken[i]);
            try {
                while (p.next() != 1) {
                }
                fail(broken[i]);
            } catch (ParseException e) {
            }
        }
        XmlParser p = parser("<r><a><b/></a></r>");
        p.next();
        p.next();
        try {
            p.getText();
            fail("text of an element holding an element");
        } catch (ParseException e) {
        }
    }
}
