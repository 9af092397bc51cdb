/*
 * Checks how UriHelper.Companion parses custom-scheme strings. The scheme prefix is detected and
 * stripped regardless of case. An application target is split at the ;launchFlags= marker into the
 * component and an int of flags. The calls chain as in the first test: the result of
 * getUriWithoutCustomScheme is what the two launch-flag methods take.
 */
package com.almevel.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriHelperTest {
    /**
     * Kotlin companion methods are reached from Java through UriHelper.Companion; this alias only
     * shortens the calls.
     */
    private static final UriHelper.Companion URI = UriHelper.Companion;

    @Test
    public void anApplicationUriSplitsIntoSchemeTargetAndFlags() {
        String uri = "application://com.example/.Main;launchFlags=0x10000000";

        // The test compares against the scheme constants, so it holds whatever the prefix texts
        // are.
        assertEquals(UriHelper.PREFIX_APPLICATION_SCHEME, URI.getCustomSchemeIfUriContains(uri));
        String target = URI.getUriWithoutCustomScheme(uri);
        assertEquals("com.example/.Main;launchFlags=0x10000000", target);
        assertEquals("com.example/.Main", URI.getApplicationWithoutLaunchFlags(target));
        assertEquals(0x10000000, URI.getLaunchFlagsFromApplicationUri(target));
    }

    @Test
    public void schemesMatchInAnyCase() {
        assertEquals(UriHelper.PREFIX_COMMAND_SCHEME, URI.getCustomSchemeIfUriContains("Command://reboot"));
        assertEquals(UriHelper.PREFIX_INTENT_SCHEME, URI.getCustomSchemeIfUriContains("INTENT://view"));
        // An unknown scheme gives an empty string, not null.
        assertEquals("", URI.getCustomSchemeIfUriContains("http://example.com"));
        // Trailing spaces are trimmed after the scheme is removed.
        assertEquals("reboot", URI.getUriWithoutCustomScheme("Command://reboot "));
        assertEquals("com.example", URI.getUriWithoutCustomScheme("APPLICATION://com.example"));
        // Only the leading scheme goes: the same text later in the uri is kept.
        assertEquals("am start -d command://x", URI.getUriWithoutCustomScheme("command://am start -d command://x"));
        // A string without a custom scheme comes back unchanged.
        assertEquals("http://example.com", URI.getUriWithoutCustomScheme("http://example.com"));
    }

    /**
     * Integer.decode reads 0x10000000 and #8000 as hex and the leading-zero 010 as octal 8, and
     * the marker is matched even when written LAUNCHFLAGS.
     */
    @Test
    public void launchFlagRules() {
        // Several values joined by '|', in any number base Integer.decode reads
        assertEquals(0x10000000 | 0x8000 | 8, URI.getLaunchFlagsFromApplicationUri("a/.B;LAUNCHFLAGS=0x10000000|#8000|010"));
        // The value ends at the next ';'
        assertEquals(0x4000, URI.getLaunchFlagsFromApplicationUri("a/.B;launchFlags=0x4000;end"));
        // Everything from the marker on is dropped, including ;end after the flags.
        assertEquals("a/.B", URI.getApplicationWithoutLaunchFlags("a/.B;launchFlags=0x4000;end"));
        // A value that is no number counts as 0, and so does a marker at the very start
        assertEquals(0, URI.getLaunchFlagsFromApplicationUri("a/.B;launchFlags=new_task"));
        // A marker at index 0 is treated as absent: there are no flags, and the text is returned
        // whole.
        assertEquals(0, URI.getLaunchFlagsFromApplicationUri(";launchFlags=8"));
        assertEquals(";launchFlags=8", URI.getApplicationWithoutLaunchFlags(";launchFlags=8"));
        // No marker at all also gives 0.
        assertEquals(0, URI.getLaunchFlagsFromApplicationUri("a/.B"));
    }
}
