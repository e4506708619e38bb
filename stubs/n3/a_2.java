// Stand-in for the OkDownload BlockInfo; downloads are single-block.
package n3;

public class a_2 {
}
