// Stand-in for a Play-services internal client class under its shortened name, reached only from
// merged library code (Command kind 6): e(reason) disconnects.
package com.google.android.gms.common.internal;

public class a_2 {
    public void e(String reason) {
    }
}
