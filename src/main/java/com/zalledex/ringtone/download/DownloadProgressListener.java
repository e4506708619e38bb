package com.zalledex.ringtone.download;

import java.util.List;
import java.util.Map;

import l3.c_2;
import l3.g_2;

import o3.a_2;

import v3.b_2;

class DownloadProgressListener extends b_2 {

    final DownloadTask task;

    DownloadProgressListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void f(c_2 task, n3.b_2 block, boolean fromCache, w3.b_2.b_3 cause) {}

    @Override
    public void j(c_2 task, long currentOffset, g_2 info) {
        RingtoneDetailActivity.getSeekBar(this.task.listener.activity).setMaxProcess((int) task.o().j());
        float percentage = (float) currentOffset / task.o().j() * 100;
        RingtoneDetailActivity.getSeekBar(this.task.listener.activity).setCurProcess((int) currentOffset);
        RingtoneDetailActivity.getTimeText(this.task.listener.activity).setText((int) percentage + "%");
        RingtoneDetailActivity.getTimeText(this.task.listener.activity).setTextSize(30);
        if (task.o().j() == currentOffset) {
            RingtoneDetailActivity.showSavedFor(this.task.listener.activity, this.task.file.getPath());
        }

    }

    @Override
    public void m(c_2 task, int blockIndex, Map<String, List<String>> responseHeaders) {
    }

    @Override
    public void o(c_2 task, a_2 cause, Exception realCause, g_2 info) {
        if (a_2.COMPLETED == cause) {
            RingtoneDetailActivity.showSavedFor(this.task.listener.activity, this.task.file.getPath());
        } else {
            RingtoneDetailActivity.showErrorFor(this.task.listener.activity, this.task.url);
        }
    }

    @Override
    public void p(c_2 task, int blockIndex, int code, Map<String, List<String>> responseHeaders) {}

    @Override
    public void s(c_2 task, int blockIndex, long contentLength, g_2 info) {}

    @Override
    public void t(c_2 task) {
        RingtoneDetailActivity.getSeekBar(this.task.listener.activity).setCurProcess(0);
    }

    @Override
    public void u(c_2 task, int blockIndex, n3.a_2 info, g_2 manager) {}

}
