// Stand-in for the OkDownload DownloadListener4WithSpeed callbacks, called on the main thread.
package com.liulishuo.okdownload.core.listener;

import java.util.List;
import java.util.Map;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

/**
 * Unlike OkDownload, where this class extends DownloadListener4, it has no superclass here: only
 * these eight abstract callbacks exist.
 */
public abstract class DownloadListener4WithSpeed {
    public abstract void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint,
            Listener4SpeedAssistExtend.Listener4SpeedModel model);

    public abstract void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed);

    public abstract void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaders);

    public abstract void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed);

    public abstract void connectEnd(DownloadTask task, int blockIndex, int responseCode,
            Map<String, List<String>> responseHeaders);

    public abstract void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset,
            SpeedCalculator blockSpeed);

    public abstract void taskStart(DownloadTask task);

    public abstract void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed);
}
