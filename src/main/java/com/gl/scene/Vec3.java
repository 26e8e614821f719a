package com.gl.scene;

/**
 * Point or vector with a homogeneous w. The byte constructor makes a point (w = 1), as pick ray
 * ends are; the plain one leaves every component 0.
 */
public final class Vec3 {
	public float x;
	public float y;
	public float z;
	public float w;

	public Vec3() {
	}

	public Vec3(byte ignored) {
		this.w = 1.0f;
	}
}
