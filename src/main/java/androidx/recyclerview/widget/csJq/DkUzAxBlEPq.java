/*
 * Holds one public, non-final static string field, set to "NO_POSITION".
 */
package androidx.recyclerview.widget.csJq;

public class DkUzAxBlEPq {
    public static String LgyHRpA = "NO_POSITION";
}
