package com.google.android.gms.internal.skipjack;

import android.content.Context;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.GuardedBy;

/** Manages a queue of {@link zzag} requests that can be added to or canceled. */
public final class zzaa {
    /**
     * Lock guarding creation of the shared instance zza.
     */
    private static final Object zzb = new Object();
    private final zzz zzc;

    @GuardedBy("lock")
    private static zzaa zza;

    private zzaa(Context context) {
        // A PriorityBlockingQueue orders waiting work by priority, so every queued element must be
        // comparable with the others.
        zzc = new zzz(3, 3, 10L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<>());
        zzae.zza(zzc, context);
        zzbr.zza(context);
    }

    /** Get the shared instance. */
    public static zzaa zza(Context context) {
        synchronized (zzb) {
            if (null == zza) {
                // The application context is stored so the singleton does not keep an activity
                // alive; the context passed on later calls is ignored.
                zza = new zzaa(context.getApplicationContext());
            }
            return zza;
        }
    }

    /** Add a request to the request queue. */
    public final void zza(zzag req) {
        zzc.execute(req);
    }

    /** Cancel a request that is in the request queue */
    public final void zzb(zzag req) {
        // remove() only drops a request that is still waiting; the cancelled flag is set whether
        // or not removal succeeded.
        zzc.remove(req);
        // Marks the request as cancelled.
        req.zza = true;
    }
}
