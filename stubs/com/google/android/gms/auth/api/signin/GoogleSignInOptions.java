// Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions, reached
// only from merged library code (the Dispatcher(Context) constructor): c(json) reads saved options.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static GoogleSignInOptions c(String json) {
        return null;
    }
}
