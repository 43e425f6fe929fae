// Stand-in for Play services' com.google.android.gms.common.api.internal.RemoteCall, implemented
// by merged library code (Dispatcher.accept).
package com.google.android.gms.common.api.internal;

public interface RemoteCall<T, U> {
    void accept(T client, U source);
}
