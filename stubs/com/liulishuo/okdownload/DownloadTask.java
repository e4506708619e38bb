// Stand-in for the OkDownload DownloadTask: one plain GET on a thread of its own into parentDir/fileName;
// callbacks run on the main looper: taskStart, connectEnd, infoReady, progress (throttled, plus a final one), then taskEnd.
package com.liulishuo.okdownload;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class DownloadTask {
    private final String url;
    private final File file;
    private final int minInterval;
    private volatile BreakpointInfo info;
    private final Handler main = new Handler(Looper.getMainLooper());

    DownloadTask(Builder b) {
        url = b.url;
        file = new File(b.parentDir, b.fileName);
        minInterval = b.minInterval;
    }

    public BreakpointInfo getInfo() {
        return info;
    }

    /**
     * Each call starts a thread of its own. OkDownload instead ends a second enqueue of a task
     * that is already running with SAME_TASK_BUSY, which this stub never reports.
     */
    public void enqueue(DownloadListener4WithSpeed listener) {
        new Thread(() -> download(listener), "download").start();
    }

    /**
     * Unlike OkDownload, connectStart, progressBlock and blockEnd are never called. Nothing is
     * resumed, so infoReady always gets fromBreakpoint false.
     */
    private void download(DownloadListener4WithSpeed l) {
        SpeedCalculator speed = new SpeedCalculator();
        main.post(() -> l.taskStart(this));
        try {
            URLConnection conn = new URL(url).openConnection();
            int code = conn instanceof HttpURLConnection ? ((HttpURLConnection) conn).getResponseCode() : 200;
            Map<String, List<String>> headers = conn.getHeaderFields();
            main.post(() -> l.connectEnd(this, 0, code, headers));
            if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
            long total = conn.getContentLengthLong();
            BreakpointInfo ready = info = new BreakpointInfo(total);
            main.post(() -> l.infoReady(this, ready, false, new Listener4SpeedAssistExtend.Listener4SpeedModel()));
            long done = 0, posted = 0, last = System.nanoTime() / 1_000_000 - minInterval;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.nanoTime() / 1_000_000;
                    if (now - last >= minInterval) {
                        long d = posted = done;
                        last = now;
                        main.post(() -> l.progress(this, d, speed));
                    }
                }
            }
            if (total < 0) info = new BreakpointInfo(done);
            long d = done;
            if (posted != done) main.post(() -> l.progress(this, d, speed));
            main.post(() -> l.taskEnd(this, EndCause.COMPLETED, null, speed));
        } catch (Exception e) {
            main.post(() -> l.taskEnd(this, EndCause.ERROR, e, speed));
        }
    }

    public static class Builder {
        final String url;
        final File parentDir;
        String fileName;
        int minInterval;

        public Builder(String url, File parentDir) {
            this.url = url;
            this.parentDir = parentDir;
        }

        public Builder setFilename(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setMinIntervalMillisCallbackProcess(int minIntervalMillis) {
            minInterval = minIntervalMillis;
            return this;
        }

        /**
         * Ignored: an existing file is always downloaded again.
         */
        public Builder setPassIfAlreadyCompleted(boolean passIfAlreadyCompleted) {
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
