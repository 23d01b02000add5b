package org.draterix.utils;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;

/**
 * Loads the file behind a StorageReference: its download URL is resolved first, then opened as a
 * URL, so the service's https URLs and the stand-in's file URLs both load. Glide calls the
 * fetcher on its own worker thread, where blocking on the task is allowed.
 */
public class StorageReferenceLoader implements ModelLoader<StorageReference, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StorageReference model, int width, int height,
                                               @NonNull Options options) {
        return new LoadData<>(new ObjectKey(model), new StorageFetcher(model));
    }

    @Override
    public boolean handles(@NonNull StorageReference model) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
        @NonNull
        @Override
        public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new StorageReferenceLoader();
        }

        @Override
        public void teardown() {
        }
    }

    private static class StorageFetcher implements DataFetcher<InputStream> {
        private final StorageReference mRef;
        private InputStream mStream;

        StorageFetcher(StorageReference ref) {
            mRef = ref;
        }

        @Override
        public void loadData(@NonNull Priority priority,
                             @NonNull DataCallback<? super InputStream> callback) {
            try {
                Uri uri = Tasks.await(mRef.getDownloadUrl());
                mStream = new URL(uri.toString()).openStream();
                callback.onDataReady(mStream);
            } catch (ExecutionException | IOException e) {
                callback.onLoadFailed(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (mStream != null) {
                try {
                    mStream.close();
                } catch (IOException ignored) {
                    // Nothing is left to do with a stream that fails to close.
                }
            }
        }

        @Override
        public void cancel() {
            // The download URL is already resolved by the storage; nothing runs to be stopped.
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
