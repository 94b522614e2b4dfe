package com.sh.utils;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the game shell: text files in the assets, on disk and on the update server, and
 * the update zips. Text is UTF-8; a read that fails gives "".
 */
public class FileTool {

    /**
     * This limit applies to the connect and to each read separately, so a slow download can take
     * longer than 15 s in total.
     */
    private static final int TIMEOUT_MS = 15000;

    public static String readAsset(AssetManager assets, String path) {
        try {
            return readText(assets.open(path));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A missing or unreadable file gives "" without a stack trace, unlike readAsset.
     */
    public static String readFile(String path) {
        try {
            return readText(new FileInputStream(path));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Writes content to path, replacing the file and making its folders.
     */
    public static void writeFile(String content, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // Errors are only printed, so the caller cannot tell that a write failed.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(String path) {
        deleteFile(new File(path));
    }

    /**
     * Children go first because File.delete fails on a folder that is not empty. listFiles is null
     * for a plain or missing file, and failed deletes are ignored.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * GETs url and returns the body, or "" when the request fails. It waits for the answer; the
     * request itself runs on a thread of its own, so the main thread may call this too.
     */
    public static String readRemoteFile(final String url) {
        // A one-element array lets the thread hand the body back. It stays "" if the request
        // fails.
        final String[] body = {""};
        Thread get = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    body[0] = readText(open(url));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        get.start();
        try {
            get.join();
        } catch (InterruptedException e) {
            // On interrupt the flag is set again and whatever body holds at that moment is
            // returned.
            Thread.currentThread().interrupt();
        }
        return body[0];
    }

    /**
     * GETs url into the file at path (on the calling thread); false when it fails.
     */
    public static boolean downloadFile(String url, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = open(url); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // The catch runs after both streams are closed, so the partial file can be removed.
            file.delete();
            return false;
        }
    }

    /**
     * Unpacks the zip at zipPath into folder dir, replacing files there; false when it fails.
     * Entries that would land outside dir are skipped.
     */
    public static boolean unzip(String zipPath, String dir) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // The separator is added so that a sibling folder such as dir + "2" does not pass the
            // prefix test. An entry that names dir itself is skipped as well.
            String root = new File(dir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // Reads only to the end of this entry and leaves the zip open for the next
                    // one.
                    copy(zip, out);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static InputStream open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // Any code but 200 counts as a failure, and the connection is dropped.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        return connection.getInputStream();
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // Decoding only after the full read keeps multibyte characters from being split across
        // buffers.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
