/*
 * Holds one public, non-final static string field, set to "MusicID3", the editor's table name.
 */
package com.google.firebase.components.uMq;

public class aEkZItOeMs {
    public static String HRzwqWTd = "MusicID3";
}
