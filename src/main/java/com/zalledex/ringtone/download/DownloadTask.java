package com.zalledex.ringtone.download;

import java.io.File;

import l3.c_2;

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
        new c_2.a_2(this.url, this.file)
                .b(RingtoneDetailActivity.getRingtoneUrl(listener.activity))
                .c(30)
                .d(false)
                .a()
                .j(new DownloadProgressListener(this));
    }
}
