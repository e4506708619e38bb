// Stand-in for the OkDownload DownloadTask: one plain GET on a thread of its own into parentDir/fileName;
// callbacks run on the main looper: t, p, f, j (throttled, plus a final one), then o.
package l3;

import android.os.Handler;
import android.os.Looper;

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

public class c_2 {
    private final String url;
    private final File file;
    private final int minInterval;
    private volatile n3.b_2 info;
    private final Handler main = new Handler(Looper.getMainLooper());

    c_2(a_2 b) {
        url = b.url;
        file = new File(b.parentDir, b.fileName);
        minInterval = b.minInterval;
    }

    public n3.b_2 o() {
        return info;
    }

    public void j(v3.b_2 listener) {
        new Thread(() -> download(listener), "download").start();
    }

    private void download(v3.b_2 l) {
        g_2 speed = new g_2();
        main.post(() -> l.t(this));
        try {
            URLConnection conn = new URL(url).openConnection();
            int code = conn instanceof HttpURLConnection ? ((HttpURLConnection) conn).getResponseCode() : 200;
            Map<String, List<String>> headers = conn.getHeaderFields();
            main.post(() -> l.p(this, 0, code, headers));
            if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
            long total = conn.getContentLengthLong();
            n3.b_2 ready = info = new n3.b_2(total);
            main.post(() -> l.f(this, ready, false, new w3.b_2.b_3()));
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
                        main.post(() -> l.j(this, d, speed));
                    }
                }
            }
            if (total < 0) info = new n3.b_2(done);
            long d = done;
            if (posted != done) main.post(() -> l.j(this, d, speed));
            main.post(() -> l.o(this, o3.a_2.COMPLETED, null, speed));
        } catch (Exception e) {
            main.post(() -> l.o(this, o3.a_2.ERROR, e, speed));
        }
    }

    public static class a_2 {
        final String url;
        final File parentDir;
        String fileName;
        int minInterval;

        public a_2(String url, File parentDir) {
            this.url = url;
            this.parentDir = parentDir;
        }

        public a_2 b(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public a_2 c(int minIntervalMillis) {
            minInterval = minIntervalMillis;
            return this;
        }

        public a_2 d(boolean passIfAlreadyCompleted) {
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
