package com.pelvador.playersdk.domain;

/**
 * What a sender publishes with a chat message.
 */
public class UserInfo {
	public String avatar;
	public String text;
}
