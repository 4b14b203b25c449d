package com.google.android.gms.internal.skipjack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.afsn.AdListener;

import java.util.Map;

/**
 * Opens a clicked ad and notifies the {@link AdListener} that the app was left.
 */
public final class zzah implements zzbc {
    private final AdListener zza;
    private final zzbo zzb;
    private final zzs zzc;

    /**
     * Creates an instance of the click handler.
     *
     * @param listener AdListener passed by the client app
     * @param urlTracker tracker that is given the click URL
     * @param errorHandler handler of errors thrown while handling the click
     */
    public zzah(
            AdListener listener, zzbo urlTracker, zzs errorHandler) {
        this.zza = listener;
        this.zzb = urlTracker;
        this.zzc = errorHandler;
    }

    @Override
    public final void zza(View view, String url, zzbe clickInfo) {
        try {
            if (url != null && url.startsWith("/")) {
                String urlStr = String.valueOf(url);
                url = urlStr.length() != 0
                        ? "https://www.google.com".concat(urlStr)
                        : new String("https://www.google.com");
            }
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            // When an "nb" value is present, it is the only parameter appended and the map entries
            // are ignored.
            if (clickInfo.zzg() != null) {
                uriBuilder.appendQueryParameter("nb", clickInfo.zzg());
            } else {
                for (Map.Entry<String, String> entry : clickInfo.zzf().entrySet()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }

            // The value is read from a built copy, so the tracker receives whatever "ai" the URL
            // already carries.
            String animationId = uriBuilder.build().getQueryParameter("ai");
            zzb.zza(uriBuilder, animationId);

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(uriBuilder.build());
            // If no activity can handle the VIEW intent, the exception goes to the error handler
            // and the listener is not told the app was left.
            view.getContext().startActivity(intent);
            if (zza != null) {
                zza.onAdLeftApplication();
            }
        } catch (Throwable throwable) {
            zzc.zza(throwable);
        }
    }
}
