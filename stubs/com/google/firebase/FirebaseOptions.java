// Stand-in for Firebase's com.google.firebase.FirebaseOptions, reached only from merged library
// code; this app has no configured project, so every value is null.
package com.google.firebase;

public class FirebaseOptions {
    public String getDatabaseUrl() {
        return null;
    }

    public String getProjectId() {
        return null;
    }

    public String getAppId() {
        return null;
    }
}
