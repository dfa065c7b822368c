package com.pelvador.playersdk.domain;

import java.util.List;

/**
 * The "data" of the recordinfo answer.
 */
public class VideoInfo {
	public List<String> videourl;// 视频地址，取第一个
	public int status;// 0 直播 1 回放
	public String docurl;// 回放文档（JSON）地址
	public String host;// 文档图片地址前缀
	public String msgserver;// 直播文档 socket.io 地址
	public String chatserver;// 直播聊天地址
}
