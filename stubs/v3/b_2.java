// Stand-in for the OkDownload DownloadListener4WithSpeed callbacks, called on the main thread.
package v3;

import java.util.List;
import java.util.Map;

import l3.c_2;
import l3.g_2;

public abstract class b_2 {
    // info ready
    public abstract void f(c_2 task, n3.b_2 info, boolean fromBreakpoint, w3.b_2.b_3 model);

    // progress
    public abstract void j(c_2 task, long currentOffset, g_2 taskSpeed);

    // connect start
    public abstract void m(c_2 task, int blockIndex, Map<String, List<String>> requestHeaders);

    // task end
    public abstract void o(c_2 task, o3.a_2 cause, Exception realCause, g_2 taskSpeed);

    // connect end
    public abstract void p(c_2 task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaders);

    // block progress
    public abstract void s(c_2 task, int blockIndex, long currentBlockOffset, g_2 blockSpeed);

    // task start
    public abstract void t(c_2 task);

    // block end
    public abstract void u(c_2 task, int blockIndex, n3.a_2 info, g_2 blockSpeed);
}
