package com.gl.scene;

/**
 * <code>AbstractButton</code> 
 * 
 * <p> Represents the scaffolding for button implementation. An implementation of pick/release
 * semantics is provided.</p>
 * 
 */
public abstract class AbstractButton extends GroupNode {

	private PickListener listener = null;
	/**
	 * Marks toggle mode. makeToggle sets it and nothing clears it.
	 */
	private boolean toggle = false;
	private boolean selected = false;
	private boolean disabled = false;
	
	public AbstractButton(PickListener listener) {
		this.listener = listener;
	}
	
	public abstract void setHighlighted(boolean enable);
	
	public abstract float getWidth();

	public abstract float getHeight();
	
	public abstract void onActivate();
	
	public abstract void onDeactivate();
	
	/**
	 * makes this button keep its selected state between clicks.
	 */
	public final void makeToggle() {
		toggle = true;
	}
	
	public final void setListener(PickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * sets this button as selected.
	 */
	public final void setSelected(boolean selected) {
		this.selected = selected;
		if (this.selected) {
			onActivate();
		} else {
			onDeactivate();
		}
	}
	
	/**
	 * sets this button as disabled.
	 */
	public final void setDisabled(boolean disabled) {
		this.disabled = disabled;
		// The disabled flag is passed to setHighlighted, so a disabled button is shown
		// highlighted.
		setHighlighted(this.disabled);
	}
	
	/**
	 * tells whether this button is in a selected state.
	 */
	public final boolean isSelected() {
		return selected;
	}
	
	/**
	 * activates this button.
	 */
	public final void activate() {
		// A toggle button only calls onActivate when unselected and never sends onPickDown. A
		// plain button does both.
		if (!disabled) {
			if (toggle) {
				if (!selected) {
					onActivate();
				}
			} else {
				onActivate();
				if (listener != null) listener.onPickDown(this);
			}
		}
	}
	
	/**
	 * releases this button.
	 * @param click true means click.
	 */
	public final void release(boolean click) {
		if (!disabled) {
			if (toggle) {
				// In toggle mode a click flips selected, with onDeactivate only when leaving
				// selected. A release without a click does nothing.
				if (click) {
					if (selected) {
						onDeactivate();
						selected = false;
					} else {
						selected = true;
					}
					if (listener != null) {
						listener.onPickUp(AbstractButton.this);
					}
				}
			} else {
				onDeactivate();
				if (click) {
					if (listener != null) listener.onPickUp(AbstractButton.this);
				}
			}
		}
	}
	
	/**
	 * registers this button as hovered.
	 */
	public final void setHovered(boolean hovered) {
		if (!disabled) {
			// Hover feedback is skipped only for a selected toggle, so it stays activated.
			if (!toggle || !selected) {
				if (hovered) {
					onActivate();
				} else {
					onDeactivate();
				}
			}
		}
	}
}
