// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzaq, a loader of one image of an image ad.
// Nothing is fetched: the image stays empty.
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.os.AsyncTask;

final class zzaq extends AsyncTask<Void, Void, Void> {
    zzaq(zzan builder, String url, int width, int height, Context context, zzaw container) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
