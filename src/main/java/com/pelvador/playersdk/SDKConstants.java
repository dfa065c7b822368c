/*
 * Holds fixed service URLs and the image URL pattern that PlayerEngine fills with host, document
 * and page.
 */
package com.pelvador.playersdk;

public class SDKConstants {
	public static final String videoReqUrl = "http://e.player.example/api/playerapi/v1/attendee/recordinfo";// 获取视频信息
	public static final String sendMsgUrl = "http://chat02.player.example/pub.php";// 发送消息
	public static final String imgUrlFormat = "%s/%s/%d.jpg";
}
