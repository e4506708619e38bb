/*
 * Four mutable public static fields, shared process-wide, starting as false or zero.
 */
package com.zalledex.ringtone.util;

/** The invite screen's settings. */
public class AppSettings {
    public static boolean IS_INVITED;
    public static boolean INVITE_DIALOG_SHOWN;
    public static boolean IS_PREMIUM;
    public static long DEVICE_ID;
}
