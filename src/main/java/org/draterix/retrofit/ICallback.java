package org.draterix.retrofit;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that splits results in two: a successful body, or a failure of any kind
 * (an error status, an empty body, or no answer at all).
 */
public abstract class ICallback<T> implements Callback<T> {

    public abstract void onResponse(T body);

    /**
     * response is null when no answer came; t is null when the answer was an error; connected is
     * false when the request could not reach the server (an IOException such as no network).
     */
    public abstract void onFailure(Response<T> response, Throwable t, boolean connected);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onResponse(response.body());
        } else {
            onFailure(response, null, true);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(null, t, !(t instanceof IOException));
    }
}
