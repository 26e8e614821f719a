/*
 * Tracks which screen pointers are down and which keyboard keys they press. onTouchEvent updates
 * activePoints, a map from pointer id to TouchPoint, from each MotionEvent. When asked to refresh
 * and a keyboard is set, updateKeys turns each point into a pick ray, asks the keyboard which key
 * it hits and builds a key-to-velocity map. The old map moves to previousKeys, so previousKeys and
 * currentKeys hold the last two results.
 */
package com.lorlenor.keyboard;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.gl.scene.PickRay;
import com.gl.scene.SceneRenderer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class TouchTracker {
	private SceneRenderer renderer = null;
	private Keyboard keyboard = null;
	
	private Map activePoints = new HashMap();
	private Map currentKeys = new HashMap();
	private Map previousKeys = new HashMap();
	private int releasedPointer = -1;
	private int pendingPointer = -1;
	
	public TouchTracker(SceneRenderer glRenderer) {
		this.renderer = glRenderer;
	}

    private void addPoint(int index, PointF pointF) {
        this.activePoints.put(Integer.valueOf(index), new TouchPoint(pointF));
    }

    private void updateKeys(Map activePoints) {
		this.renderer.lockRender();
		
		PickRay ray = new PickRay();
		Map keys = new HashMap();
		for(Map.Entry point : (Set<Map.Entry>) activePoints.entrySet()) {
			this.renderer.unproject(((TouchPoint)point.getValue()).getPosition().x, ((TouchPoint)point.getValue()).getPosition().y, ray);
			int keyIndex = this.keyboard.pickKey(ray);
			// Pointers that hit no key return -1 and are left out of the map.
			if (keyIndex != -1) {
				Integer key = Integer.valueOf(keyIndex);
				// Pressure is always 1.0 from TouchPoint, so 500 is clamped to 127, the MIDI
				// maximum. Two pointers on one key leave a single entry.
				int velocity = (int)(((TouchPoint)point.getValue()).getPressure() * 500.0f);
				if (velocity > 127) {
					velocity = 127;
				}
				keys.put(key, Integer.valueOf(velocity));
			}
		}
		this.renderer.unlockRender();
		
		// The old map object moves to previousKeys and currentKeys gets a new one, so this class
		// never changes a map after it has been returned.
		this.previousKeys = this.currentKeys;
		this.currentKeys = keys;
	}

    public final Map getCurrentKeys() {
        return this.currentKeys;
    }

    public final void setKeyboard(Keyboard keyboard) {
		this.keyboard = keyboard;
	}

    public final boolean onTouchEvent(MotionEvent motionEvent, boolean refreshKeys) {
		// This local stays -1 unless the event lifts a pointer, so releasedPointer is cleared on
		// every other event.
		int releasedPointer = -1;
		// The pointer index sits in bits 8-15 of the action. The low byte holds the action code: 0
		// down, 1 up, 2 move, 3 cancel, 5 pointer down, 6 pointer up.
		int actionIndex = (motionEvent.getAction() & 65280) >> 8;
		// For down and up events the index bits are 0, so the first pointer's id is read.
		int currentPointer = motionEvent.getPointerId(actionIndex);
		int pointerCount = motionEvent.getPointerCount();
		PointF pointF;
        switch (motionEvent.getAction() & 255) {
            case 0:
                pointF = new PointF(motionEvent.getX(), motionEvent.getY());
                motionEvent.getSize();
                addPoint(currentPointer, pointF);
                break;
            case 1:
            case 6:
                // Whether it is the last pointer or another one going up, only that pointer's
                // point is removed.
                this.activePoints.remove(Integer.valueOf(currentPointer));
                releasedPointer = currentPointer;
                currentPointer = -1;
                break;
            case 2:
                // A move carries every pointer, so each one's point is replaced with its latest
                // position.
                for (int i = 0; i < pointerCount; i++) {
                    PointF pointF2 = new PointF(motionEvent.getX(i), motionEvent.getY(i));
                    int pointerId = motionEvent.getPointerId(i);
                    motionEvent.getSize(i);
                    addPoint(pointerId, pointF2);
                }
                currentPointer = -1;
                break;
            case 5:
                pointF = new PointF(motionEvent.getX(actionIndex), motionEvent.getY(actionIndex));
                motionEvent.getSize(actionIndex);
                addPoint(currentPointer, pointF);
                break;
            case 3:
                // A cancelled gesture lifts every pointer.
                this.activePoints.clear();
                currentPointer = -1;
                break;
            default:
                currentPointer = -1;
                break;
        }
        this.releasedPointer = releasedPointer;
        // pendingPointer keeps an id only for a newly pressed pointer; every other action leaves
        // -1.
        this.pendingPointer = currentPointer;
        // Without refresh or a keyboard, activePoints still changes but both key maps keep their
        // last values; the method returns true in every case.
        if (!refreshKeys || this.keyboard == null) {
            return true;
        }
        updateKeys(this.activePoints);
        return true;
	}

    public final Map getPreviousKeys() {
        return this.previousKeys;
    }

    public final int getReleasedPointer() {
        return this.releasedPointer;
    }
}
