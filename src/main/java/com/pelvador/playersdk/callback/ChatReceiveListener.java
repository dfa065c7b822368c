package com.pelvador.playersdk.callback;

import com.pelvador.playersdk.domain.MessageInfo;

/**
 * A chat message received from the live long-poll channel.
 */
public interface ChatReceiveListener {

	void OnChatReceived(MessageInfo msg);
}
