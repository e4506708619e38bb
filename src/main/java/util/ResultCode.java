/*
 * Two compile-time int constants, usable as switch case labels.
 */
package util;

public class ResultCode {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
}
