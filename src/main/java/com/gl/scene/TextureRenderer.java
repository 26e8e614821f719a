/*
 * Shows a string laid out by TextLayout, either as its glyph nodes or, after initFramebuffer, as a
 * single Plane textured with an offscreen rendering of those glyphs. setText replaces the glyphs,
 * and initFramebuffer sizes the texture, builds the quad and arms one pass. The next render with
 * renderToTexture set draws the glyphs through an OES framebuffer with its own projection and
 * viewport, restores the screen's, then moves the glyphs into child and shows the quad.
 */
package com.gl.scene;

import android.opengl.GLU;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public final class TextureRenderer extends GroupNode {
	private int texWidth;
	private int texHeight;
	private IntBuffer pixelBuffer;
	private String text;
	private TextBlock font;
	private Dimensions camera = null;
	private Plane quad = null;
	private GroupNode child = null;
	private boolean needsRender = false;
	private int[] framebufferIds;
	private int[] renderbufferIds;
	private int[] textureIds;
	private TextLayout factory;

	public TextureRenderer(final TextLayout factory) {
		this.factory = factory;
	}

	public TextureRenderer(final String string, final TextLayout factory) {
		this.factory = factory;
		this.setText(string, 0.3f, null);
	}

	private float getFontHeight() {
		return font == null ? 0.0f : font.height;
	}

	public final float getWidth() {
		return font == null ? 0.0f : font.width;
	}

	public final void initFramebuffer(final int textureHeight, final Dimensions dimensions) {
		// With empty text the renderer stays unarmed, so its glyphs keep drawing directly.
		if (text == "" || text.length() == 0) {
			return;
		}

		this.camera = dimensions;
		needsRender = true;
		framebufferIds = new int[1];
		renderbufferIds = new int[1];
		textureIds = new int[1];
		texHeight = textureHeight;
		// Keeps the text's aspect ratio. Height 64, width 2.0 and font height 0.5 give
		// texWidth 256.
		texWidth = (int) ((texHeight * this.getWidth()) / this.getFontHeight());
		// Four bytes per RGBA texel; a fresh direct buffer is zero-filled, so the texture starts
		// transparent black.
		pixelBuffer = ByteBuffer.allocateDirect(texWidth * texHeight * 4).order(ByteOrder.nativeOrder())
				.asIntBuffer();
		// The quad matches the laid-out text's width and height and uses the unflipped 0-to-1
		// coordinates.
		quad = new Plane(getWidth(), this.getFontHeight());
		quad.applyDefaultTexCoords();

		if (child == null) {
			child = new GroupNode();
		}
	}

	public final void setText(final String text, final float fontSize) {
		setText(text, fontSize, null);
	}

	public final void setText(final String newText, final float fontSize, final FloatBuffer materialBuffer) {
		// Drops the current children and any stashed glyphs, including a quad from an earlier
		// pass. needsRender is left as it is, so initFramebuffer must be called again to draw the
		// new text into a texture.
		removeAllChildren();

		if (child != null) {
			child.removeAllChildren();
		}

		text = newText;

		if (materialBuffer != null) {
			this.font = factory.layout(text, fontSize, materialBuffer);

		} else {
			font = factory.layout(newText, fontSize);
		}

		addChild(font.glyphs);
	}

	@Override
	public final void render(final GL10 gl10, final boolean checkQuality, final boolean gl11,
			final boolean renderToTexture, final boolean alwaysLoadMatrix, final MatrixGrabber matrixGrabber) {
		if (needsRender) {
			// Cleared first, so the pass runs once per initFramebuffer call; if renderToTexture is
			// false on that frame, the pass is skipped, not deferred.
			needsRender = false;

			if (renderToTexture) {
				// Glyphs stashed by an earlier pass are put back as children so they can be drawn
				// into the new texture.
				if (child.getChildCount() > 0) {
					removeAllChildren();

					for (int i = 0; i < child.getChildCount(); i++) {
						addChild(child.getChild(i));
					}
				}

				final GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl10;
				gl11ep.glGenFramebuffersOES(1, framebufferIds, 0);
				gl11ep.glGenRenderbuffersOES(1, renderbufferIds, 0);
				gl10.glGenTextures(1, textureIds, 0);
				gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
				gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
				gl10.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texWidth, texHeight, 0, GL10.GL_RGBA,
						GL10.GL_UNSIGNED_BYTE, pixelBuffer);
				gl11ep.glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, renderbufferIds[0]);
				gl11ep.glRenderbufferStorageOES(GL11ExtensionPack.GL_RENDERBUFFER_OES,
						GL11ExtensionPack.GL_DEPTH_COMPONENT16, texWidth, texHeight);
				gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebufferIds[0]);
				gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
						GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, textureIds[0], 0);
				gl11ep.glFramebufferRenderbufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
						GL11ExtensionPack.GL_DEPTH_ATTACHMENT_OES, GL11ExtensionPack.GL_RENDERBUFFER_OES,
						renderbufferIds[0]);

				// If the framebuffer is incomplete, nothing is drawn offscreen and the glyphs stay
				// as children.
				if (gl11ep.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES) == GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
					gl10.glMatrixMode(GL10.GL_PROJECTION);
					gl10.glLoadIdentity();
					final float aspectTexture = (float) texWidth / texHeight;
					final float aspectScreen = (float) camera.width / camera.height;
					// This is the distance at which the text width fills the view, plus 1%: width
					// 2, paddingX 90 and screen aspect 2 give 2 / tan 45° / 2 * 1.01 = 1.01. The
					// 0.21 floor keeps the near plane, which sits 0.2 closer, positive.
					float nearDistance = (float)
							(getWidth() / Math.tan(Math.toRadians(camera.paddingX) / 2) / aspectScreen) * 1.01f;
					if (nearDistance < 0.21f) {
						nearDistance = 0.21f;
					}

					GLU.gluPerspective(gl10, camera.paddingX / aspectTexture,
							aspectTexture,
							nearDistance - 0.2f, nearDistance + 1.0f);

					gl10.glMatrixMode(GL10.GL_MODELVIEW);
					gl10.glViewport(0, 0, texWidth, texHeight);
					// Cleared with alpha 0 so untouched texels stay transparent, then the clear
					// color is set back to opaque black.
					gl10.glClearColor(0, 0, 0, 0.0f);
					gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
					gl10.glClearColor(0, 0, 0, 1.0f);
					// This node's transform is saved, replaced by a plain move of nearDistance
					// along -Z for the offscreen draw, and restored afterwards.
					final float rx = getRotationX();
					final float ry = getRotationY();
					final float rz = getRotationZ();
					final float tx = getTranslationX();
					final float ty = getTranslationY();
					final float tz = getTranslationZ();
					gl10.glLoadIdentity();
					setRotation(0, 0, 0);
					setTranslation(0, 0, -nearDistance);
					super.render(gl10, checkQuality, gl11, renderToTexture, alwaysLoadMatrix, matrixGrabber);
					setRotation(rx, ry, rz);
					setTranslation(tx, ty, tz);
					gl10.glViewport(0, 0, camera.width, camera.height);
					gl10.glMatrixMode(GL10.GL_PROJECTION);
					gl10.glLoadIdentity();
					GLU.gluPerspective(gl10,
							camera.paddingX / aspectScreen,
							aspectScreen,
							camera.paddingY,
							camera.depth);
					gl10.glMatrixMode(GL10.GL_MODELVIEW);

					quad.setTexture(textureIds[0], true, false);

					// The glyphs are stashed in child, and the quad becomes the only child.
					if (child.getChildCount() == 0) {
						for (int i = 0; i < getChildCount(); i++) {
							child.addChild(getChild(i));
						}
					}

					this.removeAllChildren();
					addChild(quad);
				}

				// Binding 0 returns drawing to the default framebuffer, whether or not the pass
				// succeeded.
				gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
			}
		}

		// Draws whichever children are current, so the quad already shows on the frame that built
		// it.
		super.render(gl10, checkQuality, gl11, renderToTexture, alwaysLoadMatrix, matrixGrabber);
	}
}
