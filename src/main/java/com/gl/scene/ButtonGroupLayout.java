/*
 * Builds a framed panel around child buttons, with an optional title bar, and places the buttons
 * in a column or a row. Buttons are added hidden; layout() removes the frame, background and title
 * nodes from any earlier call, measures the buttons, builds new frame pieces and a background, and
 * then places and shows each button. After layout the children are: background at index 0, then
 * the buttons, then the title bar and title glyphs when a title is set, then the frame group last.
 * Layout must run again after buttons or the title change.
 */
package com.gl.scene;

/**
 * <code>ButtonGroupLayout</code> 
 * 
 * Technical class for layout of child buttons.
 * 
 */
public class ButtonGroupLayout extends GroupNode {

	private Plane background = null;
	private GroupNode content = null;
	private Plane titleBar = null;
	private TextBlock title = null;
	private Orientation orientation = null;
	
	private int cornerTopLeft = -1;
	private int cornerTopRight = -1;
	private int cornerBottomRight = -1;
	private int cornerBottomLeft = -1;
	
	private int edgeLeft = -1;
	private int edgeTop = -1;
	private int edgeRight = -1;
	private int edgeBottom = -1;
	
	private int fontBackground = -1;
	private int groupBackground = -1;
	
	private int firstButtonIndex = 1;
	
	private float padding = 0.0f, spacing = 0.0f;
	private float width = 0.0f, height = 0.0f;
	private float minHeight = 0.0f;
	
	public ButtonGroupLayout(TextureCache textureCache, Orientation orientation) {
		padding = 0.3f;
		spacing = 0.03f;
		this.orientation = orientation;
		this.cornerTopLeft = textureCache.getTextureId("ButtonGroupC1");
		this.cornerTopRight = textureCache.getTextureId("ButtonGroupC2");
		this.cornerBottomRight = textureCache.getTextureId("ButtonGroupC3");
		this.cornerBottomLeft = textureCache.getTextureId("ButtonGroupC4");
		this.edgeLeft = textureCache.getTextureId("ButtonGroupE1");
		this.edgeTop = textureCache.getTextureId("ButtonGroupE2");
		this.edgeRight = textureCache.getTextureId("ButtonGroupE3");
		this.edgeBottom = textureCache.getTextureId("ButtonGroupE4");
		fontBackground = textureCache.getTextureId("FontBG");
		groupBackground = textureCache.getTextureId("ButtonGroupBG");
	}
	
	/**
	 * Holds the size computed by the last layout() call, and 0 before the first one.
	 */
	public final float getLayoutHeight() {
		return height;
	}
	
	public final void setTitle(TextBlock title) {
		this.title = title;
	}
	
	/**
	 * The button stays hidden until layout() gives it a position.
	 */
	public void addButton(AbstractButton button) {
		button.setVisible(false);
		addChild(button);
	}

	public final void layout() {
		removeChild(content);
		if (title != null) removeChild(title.glyphs);
		removeChild(titleBar);
		removeChild(background);
		
		width = 0.0f;
		height = 0.0f;
		float titleWidth = 0.0f, titleHeight = 0.0f;
		if (title != null) {
			width += title.width + title.height;
			height += title.height + title.height;
			titleHeight = height;
			titleWidth = width;
		}
		// Only buttons are children here, because the old background, title and frame were removed
		// above, so every cast to AbstractButton holds.
		final int childCount = getChildCount();
		float maxz = 0.0f;
		if (orientation == Orientation.VERTICAL) {
			for (int i = 0; i < childCount; i++) {
				final AbstractButton child = (AbstractButton) getChild(i);
				width = Math.max(width, child.getWidth());
				height += child.getHeight() + spacing;
				maxz = Math.max(0.0f, maxz);
			}
			// Subtracting one spacing removes the gap after the last button: two buttons 1.0 high
			// with spacing 0.03 and padding 0.3 give 2.06 + 0.6 - 0.03 = 2.63.
			height += padding * 2.0f - spacing;
			width += padding * 2.0f;
			maxz += 0.02f;
		} else {
			width = 0.0f;
			for (int i = 0; i < childCount; i++) {
				final AbstractButton child = (AbstractButton) getChild(i);
				width += child.getWidth() + spacing;
				// Keeps the title height stacked above the tallest button: with a title 0.4 high
				// and buttons 1.0 and 1.2 high, height goes 0.4, then 1.4, then 1.6.
				height = Math.max(height - titleHeight, child.getHeight()) + titleHeight;
				maxz = Math.max(0.0f, maxz);
			}
			width = Math.max(width, titleWidth);
			height += padding * 2.0f;
			width += padding * 2.0f - spacing;
			maxz += 0.02f;
		}
		if (height < minHeight) height = minHeight;
		content = new GroupNode();
		float oppositeSize = orientation == Orientation.VERTICAL? width : height;
		// Each corner piece is a square as wide as both paddings, 0.6 with the default padding of
		// 0.3, and the edge pieces span what is left between the corners.
		final float size = 2.0f * padding;
		Plane topLeft = new Plane(size, size);
		topLeft.setTexture(cornerTopLeft, true, false);
		topLeft.setTranslation(-width / 2.0f + size / 2.0f,  height / 2.0f - size / 2.0f, maxz);
		content.addChild(topLeft);
		Plane bottomLeft = new Plane(size, size);
		bottomLeft.setTexture(cornerTopRight, true, false);
		bottomLeft.setTranslation(-width / 2.0f + size / 2.0f, -height / 2.0f + size / 2.0f, maxz);
		content.addChild(bottomLeft);
		Plane bottomRight = new Plane(size, size);
		bottomRight.setTexture(cornerBottomRight, true, false);
		bottomRight.setTranslation(width / 2.0f - size / 2.0f, -height / 2.0f + size / 2.0f, maxz);
		content.addChild(bottomRight);
		Plane topRight = new Plane(size, size);
		topRight.setTexture(cornerBottomLeft, true, false);
		topRight.setTranslation(width / 2.0f - size / 2.0f,  height / 2.0f - size / 2.0f, maxz);
		content.addChild(topRight);
		Plane left = new Plane(size, height - 2.0f * size);
		left.setTexture(edgeLeft, true, false);
		left.setTranslation(-width / 2.0f + size / 2.0f, 0.0f, maxz);
		content.addChild(left);
		Plane top = new Plane(width - 2.0f * size, size);
		top.setTexture(edgeTop, true, false);
		top.setTranslation(0.0f, -height / 2.0f + size / 2.0f, maxz);
		content.addChild(top);
		Plane right = new Plane(size, height - 2.0f * size);
		right.setTexture(edgeRight, true, false);
		right.setTranslation(width / 2.0f - size / 2.0f, 0.0f, maxz);
		content.addChild(right);
		Plane bottom = new Plane(width - 2.0f * size, size);
		bottom.setTexture(edgeBottom, true, false);
		bottom.setTranslation(0.0f,  height / 2.0f - size / 2.0f, maxz);
		content.addChild(bottom);
		float x = 0.0f;
		if (orientation == Orientation.HORIZONTAL) {
			// The background is not inserted yet, so the first button is still at index 0.
			x = -width / 2.0f + padding + ((AbstractButton) getChild(0)).getWidth() / 2.0f;
		}
		// Placement starts at the inner top edge, and y moves down past the title and then past
		// each button.
		float y = height / 2.0f - padding;
		if (title != null) {
			titleBar = new Plane(title.width + title.height, title.height);
			titleBar.setTexture(fontBackground, true, false);
			titleBar.setTranslation(0.0f, y - title.height / 2.0f, maxz - 0.02f);
			addChild(titleBar);
			title.glyphs.setTranslation(0.0f, y - title.height / 2.0f, maxz - 0.02f);
			// The title takes twice its text height, the same amount it added to the measured
			// height.
			y -= title.height + title.height;
			addChild(title.glyphs);
		}
		addChild(content);
		// The background is slightly smaller than the outer size, so it ends under the frame
		// rather than past it.
		background = new Plane(width - 1.05f * size / 2.0f, height - 1.05f * size / 2.0f);
		background.setTexture(groupBackground, true, false);
		insertChild(background, 0);
		// the background sits at index 0, the frame and any title nodes at the end
		final int buttonEnd = getChildCount() - (title != null ? 3 : 1);
		for (int i = firstButtonIndex; i < buttonEnd; i++) {
			final AbstractButton button = (AbstractButton) getChild(i);
			button.setTranslation(x, y - button.getHeight() / 2.0f, 0.0f);
			if (orientation == Orientation.VERTICAL) {
				y -= button.getHeight() + spacing;
			} else {
				// Advancing by half of this button plus half of the next keeps their centers one
				// spacing apart at their edges.
				if (i < buttonEnd - 1) {
					final AbstractButton next = (AbstractButton) getChild(i + 1);
					x += button.getWidth() / 2.0f + next.getWidth() / 2.0f + spacing;
				}
			}
			button.setVisible(true);
		}
	}
}
