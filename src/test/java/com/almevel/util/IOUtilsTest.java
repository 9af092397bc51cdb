/*
 * Exercises the IOUtils file helpers on real files in a TemporaryFolder: writing, reading,
 * copying, renaming, deleting and Base64 encoding. The tests write their inputs with
 * writeByteArrayToFile and check results with getByteArray, so every test relies on those two.
 * Failure cases are checked through return values (false, null or an empty string) rather than
 * exceptions.
 */
package com.almevel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class IOUtilsTest {
    private static final byte[] BYTES = "line 1\nline 2\n".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name) {
        return new File(tmp.getRoot(), name);
    }

    @Test
    public void bytesAreWrittenAndReadBack() {
        File file = file("data.bin");
        // Writing the shorter BYTES over a longer file checks that the file is truncated.
        // Otherwise the tail of the old text would remain and the read below would differ.
        assertTrue(IOUtils.writeByteArrayToFile(file, "old and longer".getBytes(StandardCharsets.UTF_8)));
        assertTrue(IOUtils.writeByteArrayToFile(file, BYTES));

        assertArrayEquals(BYTES, IOUtils.getByteArray(file.getPath()));
    }

    @Test
    public void copyFileCreatesFoldersAndReplacesTheTarget() {
        File source = file("source.txt");
        // The folders a/b do not exist yet, so copyFile has to create them.
        File target = new File(file("a/b"), "target.txt");
        IOUtils.writeByteArrayToFile(source, BYTES);
        assertTrue(IOUtils.copyFile(source.getPath(), target.getPath()));
        assertArrayEquals(BYTES, IOUtils.getByteArray(target.getPath()));

        // A missing source is reported and leaves the target as it was.
        assertFalse(IOUtils.copyFile(file("missing.txt").getPath(), target.getPath()));
        assertArrayEquals(BYTES, IOUtils.getByteArray(target.getPath()));

        // The same file under another spelling is left alone rather than deleted.
        IOUtils.copyFile(source, new File(file("a"), "../source.txt"));
        assertArrayEquals(BYTES, IOUtils.getByteArray(source.getPath()));
    }

    @Test
    public void renameAndDeleteFiles() throws Exception {
        File source = file("new.txt");
        File target = file("current.txt");
        IOUtils.writeByteArrayToFile(source, BYTES);
        IOUtils.writeByteArrayToFile(target, new byte[]{1});

        // With the third argument true, the rename replaces the existing target, whose content was
        // the single byte 1.
        IOUtils.renameFile(source.getPath(), target.getPath(), true);
        assertFalse(source.exists());
        assertArrayEquals(BYTES, IOUtils.getByteArray(target.getPath()));

        IOUtils.deleteFile(target.getPath());
        assertFalse(target.exists());
        IOUtils.deleteFile(target.getPath()); // a missing file is no error
        // source was already moved away, so renaming it again does nothing and creates no target.
        IOUtils.renameFile(source.getPath(), target.getPath(), true);
        assertFalse(target.exists());
    }

    @Test
    public void textAndBase64Contents() throws Exception {
        File file = file("cert.pem");
        IOUtils.writeByteArrayToFile(file, BYTES);

        // getFileContents drops the line breaks, so the two lines come back joined.
        assertEquals("line 1line 2", IOUtils.getFileContents(file));
        String base64 = IOUtils.convertCertificateToBase64EncodedString(file.getPath());
        assertArrayEquals(BYTES, Base64.decode(base64, Base64.DEFAULT));
    }

    @Test
    public void aMissingFileGivesNullOrEmpty() {
        String missing = file("missing.bin").getPath();

        assertNull(IOUtils.getByteArray(missing));
        assertEquals("", IOUtils.convertCertificateToBase64EncodedString(missing));
        // writeByteArrayToFile does not create missing parent folders, unlike copyFile, and
        // reports that with false.
        assertFalse(IOUtils.writeByteArrayToFile(new File(file("no-folder"), "x.bin"), BYTES));
    }
}
