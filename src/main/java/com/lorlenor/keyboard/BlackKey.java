package com.lorlenor.keyboard;

import com.gl.scene.Block;
import com.gl.scene.Box;
import com.gl.scene.GlowBox;
import com.gl.scene.Quality;
import com.gl.scene.TextureCache;
import com.gl.scene.TextureSize;

import java.nio.FloatBuffer;

/**
 * Represents a single black key on the keyboard.
 * 
 *
 */
public final class BlackKey extends Key implements Cloneable {

	/**
	 * Length of the black key
	 */
	static final float LENGTH = 0.939f;

	/**
	 * Width of the black key
	 */
	static final float WIDTH = 0.22f;
	private static final float BLACK_KEY_Y = -2.4695f;
	private static final float BLACK_KEY_Z = 0.22f;

	/**
	 * Rest color of the key as RGBA values.
	 */
	private static final float[] WHITE_KEY_GRADIENT = new float[] {1, 1, 1, 1};

	/**
	 * Pressed color of the key as RGBA values.
	 */
	private static final float[] GRAY_KEY_GRADIENT = new float[] {.6f, .6f, .6f, 1};
    private static final float[] DARK_GRAY_KEY_GRADIENT = new float[] {0.3f, 0.3f, 0.3f, 1};
    private static final float[] DARKEST_GRAY_KEY_GRADIENT = new float[] {0.2f, 0.2f, 0.2f, 1};
	
	/**
	 * The ID of the black key's pressed texture, or -1 for no texture.
	 */
	private int pressedTextureId = -1;

	/**
	 * The ID of the black key's depressed texture.
	 */
	private int depressedTextureId = -1;

	private int pressedColorId = -1;
	private int depressedColorId = -1;
	
	private int currentPressedId = -1;
	private int currentRestId = -1;
	
	private boolean pressedFlag = false;	
	
	/**
	 * Distance that the key falls.
	 */
	private float depressedDepth = 0;

	/**
	 * Depth of the key.
	 */
	private float shortDepth = 0;

	/**
	 * Creates a black key.
	 * 
	 * @param texturePool	Texture cache the key's textures are loaded from
	 * @param length		Length of the key along the X axis
	 * @param width			Width of the key along the Z axis
	 */
    public BlackKey(TextureCache texturePool, float length, float width) {
        // The 1 becomes the X rotation Key applies while the key is pressed.
        super(1, WHITE_KEY_GRADIENT, GRAY_KEY_GRADIENT);
  
        depressedDepth = -2;  // MAGIC NUMBER
        shortDepth = 0.220000f;

        pressedTextureId = texturePool.getTextureId("BlackKeyPressed");
        depressedTextureId = texturePool.getTextureId("BlackKey");

		pressedColorId = texturePool.getTextureId("BlackKeyPressedColor");
		depressedColorId = texturePool.getTextureId("BlackKeyColor");
        
        // Insets of the base caused by the slanted sides of the key
        final float insetX = BLACK_KEY_Z / (float) Math.tan((float) Math.toRadians(80)) / 2;
        // With BLACK_KEY_Z = 0.22: insetX = 0.22 / tan 80° / 2 ≈ 0.019, and insetY = 0.22 / tan
        // 40° / 2 ≈ 0.131.
        final float insetY = BLACK_KEY_Z / (float) Math.tan((float) Math.toRadians(40)) / 2;
		
		// The base is narrowed by insetX on both ends of length and by insetY along LENGTH.
		final GlowBox base = new GlowBox(length - insetX * 2, LENGTH - insetY, 
					texturePool, length);

        base.setTranslation(length / 2, insetY / 2 + BLACK_KEY_Y, width + BLACK_KEY_Z);

		addSharedShape(base);
        Box top = new Box(length, LENGTH, width, 90, 80, 80);
        
        top.setTranslation(length / 2, BLACK_KEY_Y, (width / 2) + BLACK_KEY_Z);
        super.setOverlay(top);
        // The overlay keeps the original box for picking. A clone is added as a rendered part, so
        // the overlay object itself is not one of the key's parts.
        super.updatePressed((Box) top.clone());
        
        Block restSide = new Block(length, LENGTH, BLACK_KEY_Z);       
        restSide.setTranslation(length / 2, BLACK_KEY_Y, BLACK_KEY_Z / 2);
        
        super.updatePressed(restSide);  

		// Build texture coordinate grid
        final TextureSize size = texturePool.getSize("BlackKey");
        buildTexCoordGrid(0, 0, size.width, size.height);
		
		// Initial default depressed-ness
		currentRestId = depressedTextureId; 
		// setTextures takes (rest, pressed), so the rest texture is "BlackKey" and the pressed
		// texture is "BlackKeyPressed".
		currentPressedId = pressedTextureId;
        super.setTextures(currentRestId, currentPressedId);
    }
    
    @Override
	public final void setQuality(final Quality newQuality) {
		// setColors drops the shadow, so it is put back afterwards.
		final boolean shadowed = isShadowed();
		// Handle texture quality level
		if( newQuality == Quality.Low ) {
			// Low quality uses darker gradients. This must run before super.setQuality, which
			// reapplies the material from the buffers built here.
			setColors(DARK_GRAY_KEY_GRADIENT, DARKEST_GRAY_KEY_GRADIENT);
		} else {
			setColors(WHITE_KEY_GRADIENT, GRAY_KEY_GRADIENT);
		}
		setShadowed(shadowed);
		
		super.setQuality(newQuality);
	}

    @Override
    public final void setActiveBuffer(final FloatBuffer buffer) {
        // These ids are only applied at the next setPressed call, which passes them to
        // setTextures.
        currentPressedId = pressedColorId;
        currentRestId = depressedColorId;
        
        pressedFlag = true;
        super.setActiveBuffer(buffer);
    }
    
	/**
	 * Sets whether the black key is pushed in.
	 * @param pressed True if the black key is pushed in
	 */
	@Override
	public final void setPressed(final boolean pressed) {
		super.setPressed(pressed);
		
		// Only a release that follows setActiveBuffer restores the normal texture ids. A press
		// keeps whichever ids are current.
		if( pressedFlag && !pressed ) {
			pressedFlag = false;
			currentPressedId = pressedTextureId;
			currentRestId = depressedTextureId;
		}
		
        // setTextures also refreshes the rest material and texture. Low quality keeps the
        // textures that setQuality dropped.
        if( getQuality() != Quality.Low ) super.setTextures(currentRestId, currentPressedId);
	}

	@Override
	public final Object clone() {
		return super.clone();
	}
}
