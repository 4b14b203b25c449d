// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzaf (the priority of a request).
package com.google.android.gms.internal.skipjack;

public enum zzaf {
    MED
}
