package helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

public class AppUtils {

    /** Starts an e-mail chooser with the subject, the body and the file attached. */
    public static void shareByEmail(Context context, String to, String cc, String subject, String body, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        context.startActivity(Intent.createChooser(intent, subject));
    }

    public static void sendToAuthor(Context context, String to, String cc, String subject, String body, String filePath) {
        shareByEmail(context, to, cc, subject, body, filePath);
    }

    /** The hidden folders, kept in the app's own preferences file: each value is a folder path. */
    public static HashMap getHiddenFolders(Context context) {
        return new HashMap<>(context.getSharedPreferences("hidden_folders", Context.MODE_PRIVATE).getAll());
    }
}
