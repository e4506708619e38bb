package com.zalledex.ringtone.model;

/** A user's record in the online database. */
public class UserRecord {
    public int inviteCount;
}
