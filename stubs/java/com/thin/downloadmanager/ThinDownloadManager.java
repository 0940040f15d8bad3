// Stand-in for the ThinDownloadManager library (com.thin.downloadmanager), written from the app's callers.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    private static final int ERROR_HTTP_DATA_ERROR = 1004;
    private static final int ERROR_TOO_MANY_REDIRECTS = 1005;
    private static final int ERROR_DOWNLOAD_CANCELLED = 1008;

    private final ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicInteger lastId = new AtomicInteger();
    private final List<DownloadRequest> requests = new CopyOnWriteArrayList<>();
    private volatile boolean released;

    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public int add(final DownloadRequest request) {
        request.id = lastId.incrementAndGet();
        requests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
                requests.remove(request);
            }
        });
        return request.id;
    }

    public void cancelAll() {
        for (DownloadRequest request : requests) {
            request.cancelled = true;
        }
    }

    /** Cancels every download and stops the threads; no listener is called after this. */
    public void release() {
        released = true;
        cancelAll();
        executor.shutdownNow();
    }

    private void download(DownloadRequest request) {
        File file = new File(request.destinationUri.getPath());
        HttpURLConnection conn = null;
        try {
            URL url = new URL(request.uri.toString());
            for (int redirects = 0; ; redirects++) {
                if (request.cancelled) {
                    failed(request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                    return;
                }
                conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                int code = conn.getResponseCode();
                if (code < 300 || code >= 400 || conn.getHeaderField("Location") == null) {
                    if (code != HttpURLConnection.HTTP_OK) {
                        failed(request, code, "HTTP error " + code);
                        return;
                    }
                    break;
                }
                if (redirects == 5) {
                    failed(request, ERROR_TOO_MANY_REDIRECTS, "Too many redirects");
                    return;
                }
                url = new URL(url, conn.getHeaderField("Location"));
                conn.disconnect();
            }
            long total = conn.getContentLength();
            long done = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (request.cancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        progress(request, total, done, progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (request.cancelled) {
                file.delete();
                failed(request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                return;
            }
            complete(request);
        } catch (IOException e) {
            file.delete();
            failed(request, ERROR_HTTP_DATA_ERROR, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void progress(final DownloadRequest request, final long total, final long done, final int progress) {
        deliver(new Runnable() {
            @Override
            public void run() {
                request.listener.onProgress(request.id, total, done, progress);
            }
        });
    }

    private void complete(final DownloadRequest request) {
        deliver(new Runnable() {
            @Override
            public void run() {
                request.listener.onDownloadComplete(request.id);
            }
        });
    }

    private void failed(final DownloadRequest request, final int code, final String message) {
        deliver(new Runnable() {
            @Override
            public void run() {
                request.listener.onDownloadFailed(request.id, code, message);
            }
        });
    }

    /** Calls the listener on the main thread, unless the manager has been released by then. */
    private void deliver(final Runnable call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    call.run();
                }
            }
        });
    }
}
