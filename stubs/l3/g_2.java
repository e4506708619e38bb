// Stand-in for the OkDownload SpeedCalculator; speed is not measured.
package l3;

public class g_2 {
}
