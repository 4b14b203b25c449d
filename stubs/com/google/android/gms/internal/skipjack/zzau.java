// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzau, the loader of an ad image view's image.
// Nothing is fetched: the image stays empty.
package com.google.android.gms.internal.skipjack;

import android.os.AsyncTask;

final class zzau extends AsyncTask<Void, Void, Void> {
    zzau(zzar view, String url) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
