// Stand-in for the OkDownload BreakpointInfo: holds the task's total length.
package com.liulishuo.okdownload.core.breakpoint;

public class BreakpointInfo {
    private final long totalLength;

    public BreakpointInfo(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
