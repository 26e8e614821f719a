/*
 * Builds SimplePlanes textured from named TextureCache entries, alpha-blended without additive
 * blending. Each is sized either from its texture's aspect ratio or explicitly.
 */
package com.gl.scene;

public final class SpriteFactory {
	private TextureCache textureAtlas = null;

	public SpriteFactory(final TextureCache textureAtlas) {
		this.textureAtlas = textureAtlas;
	}

	private SimplePlane buildSprite(final String symbolicName, final float height, final float width) {
		final SimplePlane sprite = new SimplePlane(width, height);
		sprite.setTexture(textureAtlas.getTextureId(symbolicName), true, false);
		return sprite;
	}

	public final SimplePlane createSprite(final String symbolicName, final float height) {
		final TextureSize textureSize = textureAtlas.getSize(symbolicName);
		// The float cast keeps the ratio fractional, so a 128 by 64 texture at height 0.5 gives
		// width 1.0.
		final float ratio = (float) textureSize.width / textureSize.height;
		return buildSprite(symbolicName, height, ratio * height);
	}

	public final SimplePlane createSpriteSized(final String symbolicName, final float height, final float width) {
		return buildSprite(symbolicName, height, width);
	}
}
