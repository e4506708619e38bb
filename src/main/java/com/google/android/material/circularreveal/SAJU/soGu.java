/*
 * Holds one public, non-final static string field, set to a carriage-return line break.
 */
package com.google.android.material.circularreveal.SAJU;

public class soGu {
    public static String VlmmmLelZIXGSSH = "\r\n";
}
