package org.draterix.interfaces;

/**
 * Keeps the lifecycle listeners that holders register when they are bound.
 */
public interface LifecycleManager {
    void addLifecycleListener(LifecycleListener listener);

    void removeLifecycleListener(LifecycleListener listener);
}
