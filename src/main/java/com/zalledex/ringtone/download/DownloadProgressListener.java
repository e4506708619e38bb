/*
 * Turns download callbacks into screen updates for the activity, reached through
 * task.listener.activity. The seek bar tracks bytes, the time text shows a percentage, and the
 * status text shows the saved path on success or the URL on failure. Only taskStart, progress and
 * taskEnd do any work.
 */
package com.zalledex.ringtone.download;

import java.util.List;
import java.util.Map;

import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel;

class DownloadProgressListener extends DownloadListener4WithSpeed {

    final DownloadTask task;

    DownloadProgressListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void infoReady(com.liulishuo.okdownload.DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedModel model) {}

    @Override
    public void progress(com.liulishuo.okdownload.DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
        // The maximum is set to the total length on every call, so the current value and the
        // maximum are both in bytes.
        RingtoneDetailActivity.getSeekBar(this.task.listener.activity).setMaxProcess((int) task.getInfo().getTotalLength());
        // For example, 50,000 of 200,000 bytes gives 25.0, which the int cast shows as "25%".
        float percentage = (float) currentOffset / task.getInfo().getTotalLength() * 100;
        RingtoneDetailActivity.getSeekBar(this.task.listener.activity).setCurProcess((int) currentOffset);
        RingtoneDetailActivity.getTimeText(this.task.listener.activity).setText((int) percentage + "%");
        RingtoneDetailActivity.getTimeText(this.task.listener.activity).setTextSize(30);
        // The saved path is reported as soon as the last byte arrives. taskEnd reports it again on
        // COMPLETED, and both calls return the state to IDLE.
        if (task.getInfo().getTotalLength() == currentOffset) {
            RingtoneDetailActivity.showSavedFor(this.task.listener.activity, this.task.file.getPath());
        }

    }

    @Override
    public void connectStart(com.liulishuo.okdownload.DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaders) {
    }

    @Override
    public void taskEnd(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
        if (EndCause.COMPLETED == cause) {
            RingtoneDetailActivity.showSavedFor(this.task.listener.activity, this.task.file.getPath());
        } else {
            // Any other end cause, such as an error or a cancel, shows the failure title followed
            // by the download URL.
            RingtoneDetailActivity.showErrorFor(this.task.listener.activity, this.task.url);
        }
    }

    @Override
    public void connectEnd(com.liulishuo.okdownload.DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaders) {}

    @Override
    public void progressBlock(com.liulishuo.okdownload.DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {}

    @Override
    public void taskStart(com.liulishuo.okdownload.DownloadTask task) {
        // Starts the bar from zero so that leftover playback or animation progress does not look
        // like download progress.
        RingtoneDetailActivity.getSeekBar(this.task.listener.activity).setCurProcess(0);
    }

    @Override
    public void blockEnd(com.liulishuo.okdownload.DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {}

}
