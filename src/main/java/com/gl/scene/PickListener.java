/*
 * Callback interface that receives the AbstractButton on pick-up and pick-down.
 */
package com.gl.scene;

public interface PickListener {

 	public void onPickUp(AbstractButton button);

	public void onPickDown(AbstractButton button);
	
}
