/*
 * Callback invoked on a long click with the GroupUser that was pressed.
 */
package com.belretra.interfaces;

import com.belretra.models.GroupUser;

public interface OnUserActionListener {

    void onLongUserClickListener(GroupUser host);

}
