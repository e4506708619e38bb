/*
 * Holds one mutable public static string, initialized to a fixed text.
 */
package l0.sey;

public class UeHloK {
    public static String Qgb = "NO_POSITION";
}
