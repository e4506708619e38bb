// Stand-in for the OkDownload SpeedCalculator; speed is not measured.
package com.liulishuo.okdownload;

public class SpeedCalculator {
}
