/*
 * A pressable button made of a textured face plane, a text label just in front of it and an
 * optional shadow plane. Activation swaps in the pressed texture, a darker material, a slightly
 * smaller label and a smaller inner shadow, and deactivation swaps them back. Highlighting only
 * changes the face's material, and picking is delegated to the face.
 */
package com.gl.scene;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class PlaneButton extends AbstractButton {
	private boolean pressed = false;
	private Plane face = null;
	private Plane shadow = null;
	private Plane innerShadow = null;
	private GroupNode label = null;
	private GroupNode pressedLabel = null;
	private TextLayout labelFactory = null;
	private FloatBuffer normalColors = null;
	private FloatBuffer pressedColors = null;
	private FloatBuffer hoverColors = null;
	private int normalTexture = -1;
	private int pressedTexture = -1;
	private float width;
	private float height;

	public PlaneButton(final float height, final int width, final String label, final PickListener listener,
			final TextureCache textureCache, final TextLayout labelFactory) {
		super(listener);
		// width is a multiple of height, so height 0.5 with width 3 gives 1.5; a width of 1 picks
		// the square textures.
		this.width = width * height;
		this.height = height;
		this.labelFactory = labelFactory;

		if (width == 1) {
			normalTexture = textureCache.getTextureId("PlaneButton1x1");
			pressedTexture = textureCache.getTextureId("PlaneButtonPressed1x1");

		} else {
			normalTexture = textureCache.getTextureId("PlaneButton");
			pressedTexture = textureCache.getTextureId("PlaneButtonPressed");
		}

		face = new Plane(this.width, this.height);
		face.setTexture(normalTexture, true, true);
		addChild(face);

		removeChild(this.label);
		this.label = this.labelFactory.layout(label, this.height / 2).glyphs;
		// The label sits 0.001 in front of the face, so the two are not drawn at the same depth.
		this.label.setTranslationZ(0.001f);
		addChild(this.label);

		// Laid out at 98% size, but only added as a child while pressed.
		pressedLabel = this.labelFactory.layout(label, (0.98f * this.height) / 2).glyphs;
		pressedLabel.setTranslationZ(0.001f);
		setColor(1, 1, 1, 1);
	}

	@Override
	public final void setColor(final float r, final float g, final float b, final float a) {
		// face is null until the constructor has built it, so a call made before then does
		// nothing.
		if (face != null) {
			normalColors = createColorBuffer(r, g, b, a);
			// Pressed is 0.3 darker and hover 0.4 darker, both with alpha 1, so white gives 0.7
			// and 0.6; the values are not clamped.
			pressedColors = createColorBuffer(r - 0.3f, g - 0.3f, b - 0.3f, 1);
			hoverColors = createColorBuffer(r - 0.4f, g - 0.4f, b - 0.4f, 1);
			face.setMaterial(normalColors);
		}
	}

	public final void createShadow(final int shadeTexture) {
		shadow = new Plane(height / 2, height / 2);
		shadow.setTexture(shadeTexture, true, true);
		innerShadow = new Plane(shadow.getHeight() * 0.98f, shadow.getWidth() * 0.98f);
		innerShadow.setTexture(shadeTexture, true, true);
		// When the label has children, the shadow moves to the left end: width 1.5 and height 0.5
		// give a 0.25 shadow at x -0.5.
		final float x = label.getChildCount() > 0 ? -width / 2 + shadow.getWidth() : 0;
		shadow.setTranslation(x, 0, 0.001f);
		innerShadow.setTranslation(x * 0.98f, 0, 0.001f);
		addChild(shadow);
	}

	public final void setTextures(final int textureId, final int pressedId) {
		normalTexture = textureId;
		pressedTexture = pressedId;
		face.setTexture(normalTexture, true, true);
	}

	@Override
	public final void render(final GL10 gl, final boolean checkQuality, final boolean gl11,
			final boolean renderToTexture, final boolean alwaysLoadMatrix, final MatrixGrabber matrixGrabber) {
		// alwaysLoadMatrix is forced true whatever the caller passes; Model3D.render stores the
		// matrix that picking inverts only when it is true.
		super.render(gl, checkQuality, gl11, renderToTexture, true, matrixGrabber);
	}

	@Override
	public final boolean intersects(final PickRay pickRay, final float x, final float y, final float z) {
		return face.intersects(pickRay, x, y, z);
	}

	@Override
	public final float getWidth() {
		return width;
	}

	@Override
	public final float getHeight() {
		return height;
	}

	@Override
	public final void setHighlighted(final boolean highlight) {
		// Hover takes precedence, then the pressed state; the texture is left as it is.
		if (highlight) {
			face.setMaterial(hoverColors);

		} else if (pressed) {
			face.setMaterial(pressedColors);

		} else {
			face.setMaterial(normalColors);
		}
	}

	@Override
	public final void onActivate() {
		// The pressed guard makes repeated activate and deactivate calls no-ops.
		if (!pressed) {
			face.setMaterial(pressedColors);
			face.setTexture(pressedTexture, true, true);
			removeChild(label);
			addChild(pressedLabel);

			if (shadow != null) {
				removeChild(shadow);
				addChild(innerShadow);
			}

			pressed = true;
		}
	}

	@Override
	public final void onDeactivate() {
		if (pressed) {
			face.setMaterial(normalColors);
			face.setTexture(normalTexture, true, true);
			removeChild(pressedLabel);
			addChild(label);

			if (shadow != null) {
				removeChild(innerShadow);
				addChild(shadow);
			}

			pressed = false;
		}
	}
}
