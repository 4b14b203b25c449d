// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzag, a request of the request queue (zzaa).
// Nothing is sent: a request that runs reports a failure to itself.
package com.google.android.gms.internal.skipjack;

import java.util.HashMap;
import java.util.Map;

public abstract class zzag implements Runnable, Comparable<zzag> {
    /** Set when the request was cancelled. */
    volatile boolean zza;
    /** The request's parameters. */
    protected final Map<String, String> zzb = new HashMap<>();

    protected zzag(zzaa requestQueueManager) {
    }

    /** The request's priority. */
    protected abstract zzaf zzb();

    /** The URL the request goes to. */
    protected abstract String zza();

    /** Called with the server's response. */
    public abstract void zza(String response);

    /** Called when the request failed. */
    public abstract void zza(int errCode, String msg);

    @Override
    public void run() {
        if (!zza) {
            zza(-1, "no network in the stand-in");
        }
    }

    @Override
    public int compareTo(zzag other) {
        return zzb().compareTo(other.zzb());
    }
}
