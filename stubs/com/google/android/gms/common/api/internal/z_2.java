// Stand-in for a Play-services internal class under its shortened name, reached only from merged
// library code (Command kind 7): its field h, whose b(status) is called.
package com.google.android.gms.common.api.internal;

public class z_2 {
    public final Callback h = new Callback();

    public static class Callback {
        public void b(Object status) {
        }
    }
}
