// Stand-in for an R8-repackaged class under androidx.savedstate that holds the Firebase
// Realtime Database host info (host, namespace, secure).
package androidx.savedstate

class b_2(
    host: String,
    namespace: String,
    secure: Boolean
)
