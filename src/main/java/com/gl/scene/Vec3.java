/*
 * Plain mutable container; callers write its public components directly.
 */
package com.gl.scene;

/**
 * Point or vector with a homogeneous w. A new one has every component 0.
 */
public final class Vec3 {
	public float x;
	public float y;
	public float z;
	public float w;
}
