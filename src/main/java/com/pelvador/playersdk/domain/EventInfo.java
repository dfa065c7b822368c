package com.pelvador.playersdk.domain;

/**
 * One recorded event of the doc file: "flashMsg" (page turn, content is a DocumentDetail JSON) or
 * "msg" (chat, content is the message data).
 */
public class EventInfo {
	public String event;
	public String content;
	public long created_at;
	public String room;
	public long updated_at;
	public String user_id;
	public String user_name;
}
