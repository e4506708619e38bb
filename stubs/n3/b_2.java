// Stand-in for the OkDownload BreakpointInfo: holds the task's total length.
package n3;

public class b_2 {
    private final long totalLength;

    public b_2(long totalLength) {
        this.totalLength = totalLength;
    }

    public long j() {
        return totalLength;
    }
}
