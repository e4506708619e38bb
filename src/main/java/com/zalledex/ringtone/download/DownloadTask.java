/*
 * A Runnable that builds an okdownload task saving into the given folder under the ringtone's file
 * name. It enqueues that task with a DownloadProgressListener, which receives the callbacks.
 */
package com.zalledex.ringtone.download;

import java.io.File;

import com.liulishuo.okdownload.DownloadTask.Builder;

class DownloadTask implements Runnable {

    final String url;
    final File file;
    final DownloadClickListener listener;

    DownloadTask(DownloadClickListener listener, String url, File file) {
        this.listener = listener;
        this.url = url;
        this.file = file;
    }

    @Override
    public void run() {
        new Builder(this.url, this.file)
                .setFilename(RingtoneDetailActivity.getRingtoneUrl(listener.activity))
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .build()
                .enqueue(new DownloadProgressListener(this));
    }
}
