package output;

import android.net.Uri;

/** A content uri that a sound file is written to. */
public class OutputTarget {
    private final Uri uri;

    public OutputTarget(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
