/*
 * Checks how IniFile parses package.ini text written into a TemporaryFolder. The constructor reads
 * the file from a path. getString looks up a value by section and key, and returns the given
 * default when either is absent.
 */
package com.almevel.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IniFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IniFile ini(String text) throws Exception {
        File file = tmp.newFile("package.ini");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return new IniFile(file.getPath());
    }

    @Test
    public void valuesAreReadBySectionAndKey() throws Exception {
        // Spaces around a section header and inside its brackets are trimmed, so "  [ wifi ]  " is
        // section wifi. Spaces around = are trimmed as well.
        IniFile ini = ini("[package]\napks = first.apk, second.apk\n  [ wifi ]  \nssid=Office\n");

        assertEquals("first.apk, second.apk", ini.getString("package", "apks", ""));
        assertEquals("Office", ini.getString("wifi", "ssid", ""));
        assertEquals("none", ini.getString("package", "ssid", "none"));
        assertEquals("none", ini.getString("other", "apks", "none"));
    }

    @Test
    public void lineRules() throws Exception {
        IniFile ini = ini("top = before any section\n"
                + "[a]\n"
                + "url = http://host/?x=1\n"
                + "no pair on this line\n"
                + "empty =\n"
                + "key = first\n"
                + "[b]\nother = 1\n"
                + "[a]\nkey = last\n"
                + "[]\nlost = yes\n");

        // The line is split at the first =, so the = inside the query string stays in the value.
        assertEquals("http://host/?x=1", ini.getString("a", "url", ""));
        // An empty value is kept as "", not replaced by the default.
        assertEquals("", ini.getString("a", "empty", "default"));
        // Section a is opened again after b, and its later key = last replaces first.
        assertEquals("last", ini.getString("a", "key", ""));
        assertEquals("1", ini.getString("b", "other", ""));
        // Keys before any section, and keys under an empty [] header, are not stored, so asking
        // with an empty section name gives the default.
        assertEquals("none", ini.getString("", "top", "none"));
        // A line without = adds no key.
        assertEquals("none", ini.getString("a", "no pair on this line", "none"));
        assertEquals("none", ini.getString("", "lost", "none"));
    }

    @Test
    public void aMissingFileGivesTheDefaults() {
        IniFile ini = new IniFile(new File(tmp.getRoot(), "missing.ini").getPath());

        assertEquals("default", ini.getString("package", "apks", "default"));
    }
}
