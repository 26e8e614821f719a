package com.gl.scene;

/**
 * Each gesture can have one of three states:
 * <ol>
 *  <li><b>Idle: </b>No gesture is in progress</li>
 *  <li><b>Drag: </b>A single pointer is on the screen and being dragged around</li>
 *  <li><b>Scale: </b>Two pointers are on the screen and being pinched (or spread) apart</li>
 * </ol>
 */
enum GestureState {
	/**
	 * TouchGestureDetector.changeState decides which callbacks each transition fires.
	 */
	Idle, Drag, Scale;
}
