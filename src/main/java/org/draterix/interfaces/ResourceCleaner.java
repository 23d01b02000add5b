package org.draterix.interfaces;

/**
 * Keeps the resources that holders register when they are bound, to destroy them together later.
 */
public interface ResourceCleaner {
    void addResourceCleaner(DestroyableResource resource);

    void removeResourceCleaner(DestroyableResource resource);
}
