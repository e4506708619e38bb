/*
 * Starts a ringtone download when clicked. It stops playback, marks the activity as downloading so
 * playback timers and callbacks stand aside, and shows the download title. It then hands the
 * remote URL and the target folder to a DownloadTask on a new thread.
 */
package com.zalledex.ringtone.download;

import android.view.View;

import com.zalledex.ringtone.R;

import java.io.File;

class DownloadClickListener implements View.OnClickListener {

    final RingtoneDetailActivity activity;

    DownloadClickListener(RingtoneDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RingtoneDetailActivity.stopPlaybackFor(activity);
        RingtoneDetailActivity.setState(activity, RingtoneDetailActivity.PlaybackState.DOWNLOAD);
        RingtoneDetailActivity.getStatusText(activity).setText(activity.getString(R.string.download_title));
        RingtoneDetailActivity.getStatusText(activity).setTextSize(20);
        String url = "https://storage.googleapis.com/my-ringtone-bucket/" + RingtoneDetailActivity.getRingtoneUrl(activity);
        // The folder is created up front so the download has somewhere to write.
        File dir = new File(DownloadFolder.PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        new Thread(new DownloadTask(this, url, dir)).start();
    }
}
