package org.draterix.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * The app's Glide module: it teaches Glide to load a Firebase StorageReference. With no annotation
 * processor here, Glide reaches it through the hand-written com.bumptech.glide.GeneratedAppGlideModuleImpl.
 */
@GlideModule
public final class BelretraGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
                                   @NonNull Registry registry) {
        registry.append(StorageReference.class, InputStream.class, new StorageReferenceLoader.Factory());
    }

    /**
     * No library modules are declared in the manifest, so Glide need not read it.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
