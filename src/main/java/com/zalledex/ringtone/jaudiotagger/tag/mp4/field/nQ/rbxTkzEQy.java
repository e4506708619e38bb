/*
 * Holds one public, non-final static string field of 32 hexadecimal characters.
 */
package com.zalledex.ringtone.jaudiotagger.tag.mp4.field.nQ;

public class rbxTkzEQy {
    public static String axBqBchhgeOm = "0D4C4E2A9B7F31E5A6C8D2F09B1E7A53";
}
