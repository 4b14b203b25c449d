// Stand-in for Google Play services base: com.google.android.gms.common.api.GoogleApiClient, as the Adobe
// Mobile library uses it (through reflection) to reach a paired watch. This device has no wearable API, so a
// connection never succeeds and the library skips its watch sync.
package com.google.android.gms.common.api;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {
    private GoogleApiClient() {
    }

    public void connect() {
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return new ConnectionResult(ConnectionResult.API_UNAVAILABLE);
    }

    public boolean isConnected() {
        return false;
    }

    public void disconnect() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
