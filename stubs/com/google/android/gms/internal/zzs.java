// Stand-in for com.google.android.gms.internal.zzs, an obfuscated class of an old Play services
// release (its bundled Volley log helper) that the code borrows a log tag from; play-services-basement
// 15.0.1 has no such class.
package com.google.android.gms.internal;

public class zzs {

    public static final String TAG = "Volley";
}
