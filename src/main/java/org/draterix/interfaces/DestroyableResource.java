package org.draterix.interfaces;

/**
 * A holder that owns something to release (a listener, a running request) when its adapter is
 * cleaned up.
 */
public interface DestroyableResource {
    void destroy();
}
