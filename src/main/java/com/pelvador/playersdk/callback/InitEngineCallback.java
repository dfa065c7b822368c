package com.pelvador.playersdk.callback;

import com.pelvador.playersdk.PlayerEngine;

/**
 * Outcome of PlayerEngine.getVideoInfo. It may be called from the HTTP callback or from a worker
 * thread (replay: after the doc file is downloaded).
 */
public interface InitEngineCallback {

	void onInitSuccess(PlayerEngine engine);

	void onInitFail(String reason);
}
