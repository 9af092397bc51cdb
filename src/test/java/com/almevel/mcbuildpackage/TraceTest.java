/*
 * Checks the Trace file log. Each call appends a line of timestamp, level name and message to the
 * first log file until it holds 10000 lines; after that, lines go to the second file. When the
 * second file reaches 10000 lines it replaces the first, so at most two files exist and the oldest
 * block is dropped. SetLog switches writing on or off. ExtractLog copies both files and DeleteLog
 * removes them.
 */
package com.almevel.mcbuildpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TraceTest {
    private Application app;
    private File log1;
    private File log2;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Turns logging on for each test; the file paths are then read from Trace so the tests can
        // inspect the files.
        Trace.SetLog(app, true);
        log1 = new File(Trace.GetLogFile1());
        log2 = new File(Trace.GetLogFile2());
    }

    private static void fill(File file, String prefix, int lines) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            text.append(prefix).append(i).append('\n');
        }
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void eachLevelAppendsALineToTheLog() throws Exception {
        Trace.i("started");
        Trace.e("failed");

        List<String> lines = lines(log1);
        assertEquals(2, lines.size());
        // The timestamp follows the pattern yyyy-MM-dd HH:mm:ss.SSS, and the level name is written
        // in capitals.
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} INFO started"));
        assertTrue(lines.get(1), lines.get(1).endsWith(" ERROR failed"));
        assertFalse(log2.exists());
    }

    @Test
    public void aFullSecondLogReplacesTheFirst() throws Exception {
        // With the first log at 10000 lines, new lines go to the second log, which holds 9998.
        fill(log1, "old ", 10000);
        fill(log2, "new ", 9998);

        Trace.w("not yet full");
        assertEquals(10000, lines(log1).size());
        // 9998 + 1 = 9999, one short of the limit, so the first log is still untouched.
        assertEquals(9999, lines(log2).size());

        // This line brings the second log to 10000 lines, so it becomes the first log. The old
        // lines are gone, the first line is new 0 and the last is this one.
        Trace.d("full");
        List<String> lines = lines(log1);
        assertEquals(10000, lines.size());
        assertEquals("new 0", lines.get(0));
        assertTrue(lines.get(9999).endsWith(" DEBUG full"));
        assertFalse(log2.exists());
    }

    @Test
    public void extractLogCopiesBothLogsToTheStorageRootAndDeleteLogRemovesThem() throws Exception {
        fill(log1, "one ", 3);
        fill(log2, "two ", 2);
        File root = Environment.getExternalStorageDirectory();

        // Both copies land in the external storage root as log_1.txt and log_2.txt before
        // DeleteLog removes the originals.
        Trace.ExtractLog();
        Trace.DeleteLog();

        // Index 2 is the third line written by fill, one 2.
        assertEquals("one 2", lines(new File(root, "log_1.txt")).get(2));
        assertEquals("two 1", lines(new File(root, "log_2.txt")).get(1));
        assertFalse(log1.exists());
        assertFalse(log2.exists());
    }

    @Test
    public void nothingIsWrittenWhenTheLogIsOff() {
        Trace.SetLog(app, false);

        Trace.v("hidden");

        // With logging off, no call creates the file.
        assertFalse(log1.exists());
    }
}
