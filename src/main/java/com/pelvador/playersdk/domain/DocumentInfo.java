package com.pelvador.playersdk.domain;

import java.util.List;

/**
 * The replay doc file: every recorded event, page turns and chat messages.
 */
public class DocumentInfo {
	public List<EventInfo> cuepoint;
}
