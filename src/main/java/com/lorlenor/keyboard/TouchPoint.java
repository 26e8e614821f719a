/*
 * Holds one touch position, with a pressure set to 1.0 and never changed.
 */
package com.lorlenor.keyboard;

import android.graphics.PointF;

public final class TouchPoint {
	 private PointF position;
	 private float pressure;

    public TouchPoint(PointF position) {
		this.position = position;
		this.pressure = 1.0f;
	}

    public final PointF getPosition() {
        return this.position;
    }

    public final float getPressure() {
        return this.pressure;
    }
}
