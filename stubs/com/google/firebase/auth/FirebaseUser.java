// Stand-in for the Firebase Auth user.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();
}
