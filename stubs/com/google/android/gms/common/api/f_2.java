// Stand-in for a Play-services API class under its shortened name, used only as a parameter type
// by merged library code (a Dispatcher constructor).
package com.google.android.gms.common.api;

public class f_2 {
}
