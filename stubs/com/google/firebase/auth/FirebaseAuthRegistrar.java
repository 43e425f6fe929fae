// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuthRegistrar, reached only from
// merged library code (PowerButtonsHolder.build): its component factory under the decompiled name.
package com.google.firebase.auth;

public class FirebaseAuthRegistrar {
    public static Object _lambda$getComponents$0(Object a, Object b, Object c, Object d, Object e, Object container) {
        return FirebaseAuth.getInstance();
    }
}
