/*
 * Shows the app label and the package's version name in a padded TextView built in code. If the
 * package lookup fails, "?" is shown as the version.
 */
package com.zalledex.ringtone.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zalledex.ringtone.R;

/** Shows the app's name and version, as the package gives them. */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PackageManager pm = getPackageManager();
        String version;
        try {
            version = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        TextView text = new TextView(this);
        // Sixteen dp converted to pixels: at density 2.0 the padding is 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        // loadLabel gives the label the package manager shows for the app.
        text.setText(getApplicationInfo().loadLabel(pm) + "\n" + getString(R.string.aboutVersion, version));
        setContentView(text);
    }
}
