/*
 * Per-frame hook with no arguments, invoked before drawing starts.
 */
package com.gl.scene;

/**
 * Called by SceneRenderer once each frame, before the scene is drawn.
 */
public interface FrameCallback {
	void onFrame();
}
