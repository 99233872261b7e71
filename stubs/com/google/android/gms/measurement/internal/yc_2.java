// Stand-in for an internal Play services measurement type that EventCallback names; no registry serves it.
package com.google.android.gms.measurement.internal;

public class yc_2 {
}
