/*
 * Holds one public, non-final static string field, set to "Ringdroid".
 */
package android.view.rZQB;

public class iRjuwl {
    public static String XYIy = "Ringdroid";
}
