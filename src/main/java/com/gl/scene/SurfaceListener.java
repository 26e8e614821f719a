/*
 * Notification hook with no arguments, for code that depends on the viewport size.
 */
package com.gl.scene;

/**
 * Told by SceneRenderer after each surface change, once the viewport and matrices are set.
 */
public interface SurfaceListener {
	void onSurfaceChanged();
}
