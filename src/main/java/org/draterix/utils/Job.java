/*
 * Runs a supplied Runnable once on an AsyncTask background thread, with no progress or result.
 */
package org.draterix.utils;

import android.os.AsyncTask;

public class Job extends AsyncTask<Void, Void, Void> {
    private Runnable runnable;

    public Job(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        runnable.run();
        return null;
    }
}
