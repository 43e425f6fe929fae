// Stand-in for a Firebase Realtime Database connection context, shaded into Play services'
// firebase_auth_api package under a shortened name; built only by merged library code (Command kind 11).
package com.google.android.gms.internal.firebase_auth_api;

public class i_2 {
    public i_2(Object connectionInfo, Object tokenCallback, Object secondTokenCallback, Object eventLoop,
            String cacheKey, String appId, String cachePath) {
    }
}
