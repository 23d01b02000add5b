/*
 * Callback reporting whether the user is in the group identified by a key.
 */
package com.belretra.interfaces;

public interface GroupListener {

    void inGroup(boolean in, String groupKey);

}
