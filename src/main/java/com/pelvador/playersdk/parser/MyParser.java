/*
 * Turns a JSON answer text into a MyResponseEntity holding its boolean state and its data object
 * converted to the requested class.
 */
package com.pelvador.playersdk.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Parses a player-platform answer {"state":true|false,"msg":"...","data":{...}}; data becomes clazz.
 */
public class MyParser<T> {

	public MyResponseEntity<T> parserDomain(String json, Class<T> clazz) {
		MyResponseEntity<T> entity = new MyResponseEntity<T>();
		JSONObject obj = JSON.parseObject(json);
		// When the text parses to null, the entity keeps state false and a null domain.
		if (obj != null) {
			entity.state = obj.getBooleanValue("state");
			entity.singleDomain = obj.getObject("data", clazz);
		}
		return entity;
	}
}
