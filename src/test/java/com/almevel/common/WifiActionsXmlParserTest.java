/*
 * Checks that WifiActionsXmlParser turns an actions document into a list of WifiAction values with
 * ssid and command fields. The parser reads each action element's children in any order and skips
 * unknown elements together with all their nesting. A missing or empty value becomes an empty
 * string. It throws XmlPullParserException for a wrong root, an element inside a value or a
 * truncated document.
 */
package com.almevel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiActionsXmlParserTest {

    /**
     * Feeds the text to the parser as UTF-8 bytes, matching the encoding named in the XML
     * declaration used below.
     */
    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static List<WifiAction> parse(String text) throws Exception {
        return new WifiActionsXmlParser().parse(xml(text));
    }

    @Test
    public void actionsAreReadInDocumentOrder() throws Exception {
        // The second action lists command before ssid and has whitespace between its elements;
        // neither affects the result.
        List<WifiAction> actions = parse("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<actions>\n"
                + "  <action><ssid>Office</ssid><command>remove</command></action>\n"
                + "  <action>\n    <command>add</command>\n    <ssid>Guest</ssid>\n  </action>\n"
                + "</actions>");

        assertEquals(2, actions.size());
        assertEquals("Office", actions.get(0).ssid);
        assertEquals("remove", actions.get(0).command);
        assertEquals("Guest", actions.get(1).ssid);
        assertEquals("add", actions.get(1).command);
    }

    @Test
    public void unknownTagsAreSkippedAndMissingValuesStayEmpty() throws Exception {
        // An unknown element at the top level and one inside an action are both skipped together
        // with their children.
        List<WifiAction> actions = parse("<actions>"
                + "<comment><b>nested</b></comment>"
                + "<action><ssid/><note><x>1</x></note><command>add</command></action>"
                + "<action><ssid>Lab</ssid></action>"
                + "</actions>");

        assertEquals(2, actions.size());
        // An empty ssid element and an absent command element both read as an empty string.
        assertEquals("", actions.get(0).ssid);
        assertEquals("add", actions.get(0).command);
        assertEquals("Lab", actions.get(1).ssid);
        assertEquals("", actions.get(1).command);
    }

    /**
     * The timeout turns a parser that never stops into a failure instead of a hung run.
     */
    @Test(timeout = 10_000)
    public void aWrongRootOrMalformedOrCutOffFileIsRejected() {
        WifiActionsXmlParser parser = new WifiActionsXmlParser();
        // The root element must be actions.
        assertThrows(XmlPullParserException.class, () -> parser.parse(xml("<wifi><action/></wifi>")));
        // An element inside a text value is rejected rather than skipped.
        assertThrows(XmlPullParserException.class,
                () -> parser.parse(xml("<actions><action><ssid>a<b/></ssid></action></actions>")));
        // A cut-off file ends in an error rather than an endless loop.
        assertThrows(XmlPullParserException.class, () -> parser.parse(xml("<actions><action><ssid>a</ssid>")));
        // The input is cut off inside an unknown element, so skipping unknown tags must also stop
        // at the end of the input.
        assertThrows(XmlPullParserException.class, () -> parser.parse(xml("<actions><other><x>")));
    }
}
