package com.sh.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileToolTest {

    /** The hot update's file steps: a zip unpacked over the game folder, the version written, all deleted. */
    @Test
    public void updateZipUnpacksIntoTheGameFolderAndIsDeletedWithIt() throws Exception {
        // The files dir is private to the app, so the test leaves nothing outside it.
        String root = RuntimeEnvironment.getApplication().getFilesDir() + "/fugu";
        String game = root + "/preloadPath/game";
        // A stale file at the path the zip also holds, so the test shows unpacking overwrites it.
        FileTool.writeFile("old", game + "/res/a.json");
        String zip = root + "/preloadPath/1.0.1/1.0.1.zip";
        new File(zip).getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("res/a.json"));
            out.write("new".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("../../outside.txt"));
            out.write("x".getBytes("UTF-8"));
        }

        assertTrue(FileTool.unzip(zip, game));
        FileTool.writeFile("1.0.1", game + "/version");

        assertEquals("new", FileTool.readFile(game + "/res/a.json"));
        assertEquals("1.0.1", FileTool.readFile(game + "/version"));
        assertFalse(new File(root + "/outside.txt").exists());
        FileTool.delete(root + "/preloadPath");
        assertFalse(new File(root + "/preloadPath").exists());
        // readFile gives "" for a file that no longer exists.
        assertEquals("", FileTool.readFile(game + "/version"));
    }
}
