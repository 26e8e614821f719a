/*
 * Three rendering quality levels, ordered from Low to High.
 */
package com.gl.scene;

public enum Quality {
	Low, Medium, High
}
