package org.draterix.interfaces;

/**
 * A holder that follows its screen's pause and resume, relayed by the adapter.
 */
public interface LifecycleListener {
    void onPause();

    void onResume();
}
