package org.draterix.utils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide's generated options type, written by hand in its generated form with the members that
 * GlideRequests uses: chained calls keep the GlideOptions type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    @NonNull
    @CheckResult
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideOptions) super.apply(options);
    }

    @Override
    @CheckResult
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }
}
