/*
 * Callback invoked with the Message that was clicked.
 */
package com.belretra.interfaces;

import com.belretra.models.Message;

public interface OnMessageClickListener {

    void onMessageClicked(Message message);

}
