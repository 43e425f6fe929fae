// Stand-in for a Tink key-value class shaded into Play services' firebase_auth_api package under a
// shortened name; only a parameter type in merged library code (PowerButtonsHolder.create).
package com.google.android.gms.internal.firebase_auth_api;

public class h1_2 {
}
