/*
 * Lays out toggle buttons where one index is chosen at a time, and acts as their pick listener. A
 * picked button is looked up in the index map; selectIndex disables the first button found for
 * that index, which also highlights it and ignores further picks, and enables and deselects every
 * other button. Only picks notify the SelectionListener. Touch input reaches the buttons only
 * after setAllEnabled(true) registers them with the TouchHandler.
 */
package com.gl.scene;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <code>RadioButtonGroup</code> 
 * 
 * <p>Group of mutually exclusive buttons. Picking a button selects its index and notifies
 * the {@link SelectionListener}.</p>
 * 
 */
public final class RadioButtonGroup extends ButtonGroupLayout implements PickListener {

	private TouchHandler touchHandler = null;
	private Map indexMap = new HashMap();
	private SelectionListener listener = null;
	
	public RadioButtonGroup(TextureCache textureCache,
			                 TouchHandler touchHandler,
			                 Orientation orientation, 
			                 SelectionListener listener) {
		super(textureCache, orientation);
		this.touchHandler = touchHandler;
		this.listener = listener;
	}
	
	/**
	 * selects an index without notifying the listener.
	 */
	public final void selectIndex(int index) {
		boolean selected = false;
		// HashMap order is unspecified, so when several buttons share an index, which one stays
		// selected is not fixed.
		for (Map.Entry el : (Set<Map.Entry>) indexMap.entrySet()) {
			final int idx = (Integer) el.getValue();
			final AbstractButton key = (AbstractButton) el.getKey();
			if (idx != index || selected) {
				key.setDisabled(false);
				key.setSelected(false);
			} else {
				key.setDisabled(true);
				selected = true;
			}
		}
	}
	
	@Override
	public final void addButton(AbstractButton button) {
		addButton(button, 0);
	}
	
	public final void addButton(AbstractButton button, int index) {
		indexMap.put(button, index);
		super.addButton(button);
		button.makeToggle();
		// Every button starts disabled, so none reacts to touch until selectIndex enables it.
		button.setDisabled(true);
		button.setListener(this);
	}
	
	public final void setAllEnabled(boolean value) {
		for (Map.Entry el : (Set<Map.Entry>) indexMap.entrySet()) {
			AbstractButton key = (AbstractButton) el.getKey();
			if (value) {
				touchHandler.register(key);
			} else {
				touchHandler.unregister(key);
			}
		}
	}

	@Override
	public final void onPickDown(AbstractButton button) {
		// empty
	}

	@Override
	public final void onPickUp(AbstractButton button) {
		// The map lookup works because only addButton sets this object as a button's listener.
		final int index = (Integer) indexMap.get(button);
		selectIndex(index);
		if (listener != null) {
			listener.onSelected(this, index);
		}
	}
}
