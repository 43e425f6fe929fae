// Stand-in for Tink's output prefix type enum shaded into Play services' firebase_auth_api package
// under a shortened name; merged library code (PowerButtonsHolder.create) compares with e (RAW).
package com.google.android.gms.internal.firebase_auth_api;

public enum p3 {
    e
}
