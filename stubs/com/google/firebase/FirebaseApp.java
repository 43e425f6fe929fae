// Stand-in for Firebase's com.google.firebase.FirebaseApp, reached only from merged library code
// (InstanceProvider mode 0, Command kind 11).
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();
    private final FirebaseOptions options = new FirebaseOptions();

    /**
     * Never throws; the real one needs initialization first.
     */
    public static FirebaseApp getInstance() {
        return instance;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    public void checkActive() {
    }
}
