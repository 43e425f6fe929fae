// Stand-in for a Play-services internal class under its shortened name, reached only from merged
// library code (Command kinds 5 and 6): a(), and the client in field b.
package com.google.android.gms.common.api.internal;

public class p {
    public Object b;

    public void a() {
    }
}
