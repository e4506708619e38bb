// Stand-in for the OkDownload BlockInfo; downloads are single-block.
package com.liulishuo.okdownload.core.breakpoint;

public class BlockInfo {
}
