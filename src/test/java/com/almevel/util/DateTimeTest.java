/*
 * Checks DateTime's formatting of times given in epoch seconds. setUp pins the default zone and
 * locale, and tearDown restores them so other tests are not affected. Index 0 formats with the
 * given pattern, while the other indexes ignore the pattern and use a locale style.
 */
package com.almevel.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {
    // 2021-03-04 05:06:07 GMT, in seconds (the same day in New York)
    private static final int TIME = 1614834367;
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // New York is five hours behind GMT at TIME, so a format that used the default zone would
        // show hour 0 instead of 5; every expected time here is GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * Newer locale data puts a narrow no-break space (U+202F) before AM/PM. Mapping it to a plain
     * space lets the expected strings hold with either form.
     */
    private static String spaces(String text) {
        return text.replace('\u202f', ' ');
    }

    @Test
    public void aPatternFormatsSecondsSinceTheEpochInGmt() {
        assertEquals("2021-03-04", DateTime.GetDateFormat(0, TIME, "yyyy-MM-dd"));
        assertEquals("05:06:07", DateTime.GetTimeFormat(0, TIME, "HH:mm:ss"));
        // Widened before the multiplication: 3,000,000 s is in February 1970, not before 1970.
        assertEquals("1970-02-04", DateTime.GetDateFormat(0, 3_000_000, "yyyy-MM-dd"));
    }

    @Test
    public void mcPatternsAndStyles() {
        assertEquals("AM", DateTime.GetTimeFormat(0, TIME, "tt"));
        // An empty pattern and style 7 both give the h:mm:ss a form. Style 2 drops the seconds.
        assertEquals("5:06:07 AM", spaces(DateTime.GetTimeFormat(0, TIME, "")));
        assertEquals("5:06:07 AM", spaces(DateTime.GetTimeFormat(7, TIME, "ignored")));
        assertEquals("5:06 AM", spaces(DateTime.GetTimeFormat(2, TIME, "ignored")));
        // For dates, style 1 gives the short numeric form and style 2 spells out the month.
        assertEquals("3/4/21", DateTime.GetDateFormat(1, TIME, "ignored"));
        assertEquals("March 4, 2021", DateTime.GetDateFormat(2, TIME, "ignored"));
    }
}
