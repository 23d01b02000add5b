// Stand-in for GoogleApiClient (com.google.android.gms:play-services-base), because its connection
// needs the Google Play services app, which Robolectric does not have; only the members the app calls.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result that is already known; the callback still comes later, on the main thread, as in the real API. */
public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(mResult));
    }
}
