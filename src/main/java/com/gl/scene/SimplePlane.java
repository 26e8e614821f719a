/*
 * A Plane of the given size that adds nothing of its own.
 */
package com.gl.scene;

public final class SimplePlane extends Plane {
	public SimplePlane(final float width, final float height) {
		super(width, height);
	}
}
