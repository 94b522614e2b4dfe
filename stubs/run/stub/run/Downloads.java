/*
 * A plain stand-in for the system's download service under Robolectric (the host's part, not the app's): the
 * requests the app queued in DownloadManager (Robolectric's ShadowDownloadManager keeps them) are fetched from the
 * network, stored where each request says, and their state set; a finished download, done or failed, is broadcast
 * as ACTION_DOWNLOAD_COMPLETE. A test says when, as the network would, or (takes) they move on as the app's time
 * passes. As a shadow (@Config(shadows = Downloads.class)) it also answers DownloadManager.query with every
 * column readable as the system's cursor has them (Robolectric's gives the byte counts to getLong only).
 */
package stub.run;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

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
        // Only these five columns are given. The system's cursor also has COLUMN_LOCAL_URI,
        // COLUMN_REASON and others, which getColumnIndexOrThrow cannot find here.
        MatrixCursor rows = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_URI});
        for (Map.Entry<Long, DownloadManager.Request> e : requests().entrySet()) {
            // Only the id filter counts here. A status filter set on the query is ignored, unlike
            // the system, which applies it.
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

    /** The app's time a download takes when it moves on by itself, as in AppRun (ms); 0: only a test's run moves it. */
    public static long takes;

    /** Queues the request; with takes set, it is half in after half that time, and done or failed after it. */
    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        if (takes > 0) {
            Handler main = new Handler(Looper.getMainLooper());
            main.postDelayed(() -> move(id, 0.5), takes / 2);
            main.postDelayed(() -> move(id, 1), takes);
        }
        return id;
    }

    /**
     * Moves every queued, unfinished download on: with part below 1 it is running with that part of its bytes in;
     * at 1 it finishes (stored, STATUS_SUCCESSFUL), or fails (STATUS_FAILED) when the server does not give the
     * file. Returns how many it moved.
     */
    public static int run(double part) {
        int moved = 0;
        for (long id : new ArrayList<>(requests().keySet())) {
            moved += move(id, part) ? 1 : 0;
        }
        return moved;
    }

    /** Moves the download with this id on, as run does; false if it is gone or finished. */
    private static boolean move(long id, double part) {
        Application app = RuntimeEnvironment.getApplication();
        // the device's data partition has room (2 GB of 4 KB blocks, 1 GB free), as a phone's has; Robolectric's StatFs knows none
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 19, 1 << 18, 1 << 18);
        DownloadManager.Request request = requests().get(id);
        ShadowRequest r = request == null ? null : Shadow.extract(request);
        if (r == null || r.getStatus() == DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == DownloadManager.STATUS_FAILED) {
            return false;
        }
        byte[] body = fetch(r.getUri().toString());
        if (body == null) {
            r.setStatus(DownloadManager.STATUS_FAILED);
        } else if (part < 1) {
            r.setTotalSize(body.length);
            r.setBytesSoFar((long) (body.length * part));
            r.setStatus(DownloadManager.STATUS_RUNNING);
            return true;
        } else {
            // This needs a destination set on the request. The system stores a download without
            // one in its own cache instead.
            store(body, new File(r.getDestination().getPath()));
            r.setTotalSize(body.length);
            r.setBytesSoFar(body.length);
            r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return true;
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
