/*
 * Callback that switches a loading state on or off.
 */
package com.belretra.interfaces;

public interface ILoadingIndicator {

    void loading(boolean loading);

}
