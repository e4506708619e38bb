// Stand-in for the OkDownload Listener4SpeedAssistExtend and its speed model.
package com.liulishuo.okdownload.core.listener.assist;

public class Listener4SpeedAssistExtend {
    public static class Listener4SpeedModel {
    }
}
