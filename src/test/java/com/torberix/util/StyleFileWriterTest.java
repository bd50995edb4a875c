/*
 * Builds a zip in memory and checks that StyleFileWriter.extract unpacks it under a target folder
 * that does not exist yet. A non-ASCII entry name is kept as it is, and an entry named readme
 * comes out as readme.txt. An entry that climbs out with ../ is not written beside the target.
 */
package com.torberix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StyleFileWriterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes one UTF-8 entry; every entry must be written before zip.close, which finishes the
     * archive.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    @Test
    public void unpacksTheStyleKeepingEntriesInsideTheTarget() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        put(zip, "css/样式.css", "body{}");
        put(zip, "notes/readme", "说明");
        put(zip, "../outside.txt", "x");
        zip.close();
        File target = new File(folder.getRoot(), "style");

        // The stream is read straight from the in-memory bytes, so no zip file exists on disk.
        assertTrue(StyleFileWriter.extract(target.getPath(), new ByteArrayInputStream(bytes.toByteArray())));

        assertEquals("body{}", new String(Files.readAllBytes(new File(target, "css/样式.css").toPath()), "UTF-8"));
        assertEquals("说明", new String(Files.readAllBytes(new File(target, "notes/readme.txt").toPath()), "UTF-8"));
        // Looks in the parent of target, where ../outside.txt would resolve.
        assertFalse(new File(folder.getRoot(), "outside.txt").exists());
    }
}
