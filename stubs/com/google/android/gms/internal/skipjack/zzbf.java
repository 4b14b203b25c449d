// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzbf, an ad's view.
package com.google.android.gms.internal.skipjack;

import android.view.View;

public interface zzbf {
    /** The view itself. */
    View zza();

    /** Gives the view its content (an image URL or a text). */
    void zza(String value);
}
