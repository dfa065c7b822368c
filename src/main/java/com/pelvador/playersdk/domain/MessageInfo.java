package com.pelvador.playersdk.domain;

/**
 * A chat message; data is the JSON text of a UserInfo.
 */
public class MessageInfo {
	public String data;
	public String event;
	public String room;
	public long time;
	public String user_id;
	public String user_name;
}
