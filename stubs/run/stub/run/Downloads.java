/*
 * A plain stand-in for the system's download service under Robolectric (the host's part, not the app's): the
 * requests the app queued in DownloadManager (Robolectric's ShadowDownloadManager keeps them) are fetched from the
 * network, stored where each request says, and their state set; a finished download, done or failed, is broadcast
 * as ACTION_DOWNLOAD_COMPLETE. A test says when, as the network would. As a shadow (@Config(shadows =
 * Downloads.class)) it also answers DownloadManager.query with every column readable as the system's cursor has
 * them (Robolectric's gives the byte counts to getLong only).
 */
package stub.run;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

@Implements(DownloadManager.class)
public class Downloads extends ShadowDownloadManager {

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        long[] ids = ((ShadowQuery) Shadow.extract(query)).getIds();
        MatrixCursor rows = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_URI});
        for (Map.Entry<Long, DownloadManager.Request> e : requests().entrySet()) {
            boolean asked = ids == null;
            for (long id : ids == null ? new long[0] : ids) {
                asked |= id == e.getKey();
            }
            if (asked) {
                ShadowRequest r = Shadow.extract(e.getValue());
                rows.addRow(new Object[] {e.getKey(), r.getStatus(), r.getBytesSoFar(), r.getTotalSize(), r.getUri()});
            }
        }
        return rows;
    }

    /**
     * Moves every queued, unfinished download on: with part below 1 it is running with that part of its bytes in;
     * at 1 it finishes (stored, STATUS_SUCCESSFUL), or fails (STATUS_FAILED) when the server does not give the
     * file. Returns how many it moved.
     */
    public static int run(double part) {
        Application app = RuntimeEnvironment.getApplication();
        // the device's data partition has room (2 GB of 4 KB blocks, 1 GB free), as a phone's has; Robolectric's StatFs knows none
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 19, 1 << 18, 1 << 18);
        int moved = 0;
        for (Map.Entry<Long, DownloadManager.Request> e : new ArrayList<>(requests().entrySet())) {
            ShadowRequest r = Shadow.extract(e.getValue());
            if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            moved++;
            byte[] body = fetch(r.getUri().toString());
            if (body == null) {
                r.setStatus(DownloadManager.STATUS_FAILED);
            } else if (part < 1) {
                r.setTotalSize(body.length);
                r.setBytesSoFar((long) (body.length * part));
                r.setStatus(DownloadManager.STATUS_RUNNING);
                continue;
            } else {
                store(body, new File(r.getDestination().getPath()));
                r.setTotalSize(body.length);
                r.setBytesSoFar(body.length);
                r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, e.getKey()));
        }
        return moved;
    }

    private static Map<Long, DownloadManager.Request> requests() {
        return ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
    }

    private static byte[] fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (c.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static void store(byte[] body, File to) {
        to.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(to)) {
            out.write(body);
        } catch (IOException e) {
            throw new IllegalStateException("cannot store the download at " + to, e);
        }
    }
}
