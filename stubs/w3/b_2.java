// Stand-in for the OkDownload Listener4SpeedAssistExtend and its speed model b_3.
package w3;

public class b_2 {
    public static class b_3 {
    }
}
