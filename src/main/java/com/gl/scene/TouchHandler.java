/*
 * Sends single-finger touch events to registered buttons. Each event is unprojected into a pick
 * ray; on DOWN the first registered button the ray hits becomes the pressed button, MOVE sets its
 * hover state, and UP releases it with a click only if the finger is still over it. Every button
 * state change runs between host.lockRender() and unlockRender().
 */
package com.gl.scene;

import android.view.MotionEvent;

/**
 * <code>TouchHandler</code> 
 * 
 * <p> Intercepts touch events and dispatches them to registered items.</p>
 * 
 */
public final class TouchHandler {

	private SceneRenderer host = null;
	private GroupNode buttons = new GroupNode();
	private AbstractButton pressedButton = null;
	private PickRay touchPoint = new PickRay();
	
	public TouchHandler(SceneRenderer host) {
		this.host = host;
	}
	
	public final void register(AbstractButton button) {
		buttons.addChild(button);
	}
	
	public final boolean onTouchEvent(MotionEvent evt) {
		// With nothing registered the event is left unhandled.
		if (0 == buttons.getChildCount()) return false;
		int pointerCount = evt.getPointerCount();
		int action = evt.getAction() & MotionEvent.ACTION_MASK;
		// A cancelled gesture takes the multi-pointer branch, which lets go of the pressed button.
		if (1 == pointerCount && action != MotionEvent.ACTION_CANCEL) {
			host.unproject(evt.getX(), evt.getY(), touchPoint);
			if (action == MotionEvent.ACTION_DOWN) {
				final int childCount = buttons.getChildCount();
				for (int i = 0; i < childCount; i++) {
					final AbstractButton button = (AbstractButton) buttons.getChild(i);
					// Buttons are tested in registration order, so the earliest registered button
					// under the finger wins.
					if (button.intersects(touchPoint, 0.0f, 0.0f, 0.0f)) {
						pressedButton = button;
						host.lockRender();
						pressedButton.activate();
						host.unlockRender();
						return true;
					}
				}
			} else if (action == MotionEvent.ACTION_MOVE && null != pressedButton) {
				if (pressedButton.intersects(touchPoint, 0.0f, 0.0f, 0.0f)) {
					host.lockRender();
					pressedButton.setHovered(true);
					host.unlockRender();
				} else {
					host.lockRender();
					pressedButton.setHovered(false);
					host.unlockRender();
				}
				return true;
			} else if (action == MotionEvent.ACTION_UP && null != pressedButton) {
				host.lockRender();
				if (pressedButton.intersects(touchPoint, 0.0f, 0.0f, 0.0f)) {
					// A click release goes first, then release(false), which ends the press even
					// when the finger left the button.
					pressedButton.release(true);
				}
				pressedButton.release(false);
				host.unlockRender();
				pressedButton = null;
				return true;
			}
		} else if (null != pressedButton) {
			// A second pointer or a cancel drops the press without any click.
			host.lockRender();
			pressedButton.setHovered(false);
			host.unlockRender();
			pressedButton = null;
			return true;
		}
		return false;
	} 
	
	public final void unregister(AbstractButton button) {
		buttons.removeChild(button);
	}
}
