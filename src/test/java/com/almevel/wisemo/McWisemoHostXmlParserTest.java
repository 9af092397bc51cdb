/*
 * Checks McWisemoHostXmlParser, which reads and writes the hostname attribute of a naming element
 * in a host XML file. hostXml wraps the given naming markup in a host element next to an options
 * element, so the tests can see that a write keeps other content. The parser is built from a path,
 * and each getter or setter works on that file.
 */
package com.almevel.wisemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class McWisemoHostXmlParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File hostXml(String naming) throws Exception {
        File file = tmp.newFile();
        // The options element with speed="fast" is only there to be checked after a write.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><host><options speed=\"fast\"/>" + naming + "</host>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void theHostNameIsReadAndWritten() throws Exception {
        File file = hostXml("<naming naming_mode=\"naming_mode_enter_or_leave_blank\" hostname=\"Desk 1\"/>");
        McWisemoHostXmlParser parser = new McWisemoHostXmlParser(file.getPath());
        assertEquals("Desk 1", parser.getHostName());

        parser.setHostName("Lobby");

        // A second parser reads the file afresh, which shows that setHostName saved to disk rather
        // than only in memory.
        assertEquals("Lobby", new McWisemoHostXmlParser(file.getPath()).getHostName());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("speed=\"fast\""));
    }

    @Test
    public void anotherNamingModeHidesTheNameUntilSetHostNameForcesTheMode() throws Exception {
        File file = hostXml("<naming naming_mode=\"naming_mode_computer_name\" hostname=\"Desk 1\"/>");
        McWisemoHostXmlParser parser = new McWisemoHostXmlParser(file.getPath());
        // With any naming_mode other than naming_mode_enter_or_leave_blank, the name reads as
        // empty even though hostname is set.
        assertEquals("", parser.getHostName());

        // setHostName also switches the mode, so the new name becomes readable.
        parser.setHostName("Lobby");

        assertEquals("Lobby", parser.getHostName());
    }

    @Test
    public void aMissingOrBrokenFileOrNoNamingElementHasNoName() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.xml");
        // setHostName on a missing file does not create it.
        new McWisemoHostXmlParser(missing.getPath()).setHostName("Lobby");
        assertFalse(missing.exists());
        // A missing file, broken XML or a host with no naming element all give null, which differs
        // from the "" of the other-mode case.
        assertNull(new McWisemoHostXmlParser(missing.getPath()).getHostName());

        assertNull(new McWisemoHostXmlParser(hostXml("<naming").getPath()).getHostName());
        assertNull(new McWisemoHostXmlParser(hostXml("").getPath()).getHostName());
    }
}
