/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage), because that library is not
 * served and its bucket is on Google's servers; objects are files in a local folder. Called members only.
 */
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A path in the bucket. The object at path p is the file
 * ${java.io.tmpdir}/storage-standin/p. Tasks come back completed, so Tasks.await works off the
 * main looper (the Glide loader relies on that).
 */
public class StorageReference {

    private static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "storage-standin");

    private final String mPath;

    StorageReference(String path) {
        mPath = path;
    }

    /**
     * Paths are slash-separated and empty segments are dropped, so "a//b/" names a/b.
     */
    public StorageReference child(@NonNull String path) {
        StringBuilder joined = new StringBuilder(mPath);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                if (joined.length() > 0) {
                    joined.append('/');
                }
                joined.append(segment);
            }
        }
        return new StorageReference(joined.toString());
    }

    /**
     * Copies a local file to this path. Only file:// uris: the app uploads the cropper's output
     * file. The caller reads no snapshot, so the result is Void.
     */
    public Task<Void> putFile(@NonNull Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            return Tasks.forException(new IllegalArgumentException("Only file:// uris can be uploaded: " + uri));
        }
        File target = new File(ROOT, mPath);
        try {
            target.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /**
     * A file:// uri of the stored object, or a FileNotFoundException when there is none.
     */
    public Task<Uri> getDownloadUrl() {
        File file = new File(ROOT, mPath);
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + mPath));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    // Equal by path, so Glide's cache keys built from a reference match across instances.
    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && mPath.equals(((StorageReference) other).mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }
}
