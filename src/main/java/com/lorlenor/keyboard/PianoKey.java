/*
 * Builds the 3D shape of one white key of a given width from blocks and glow boxes, choosing among
 * four outlines by two percentages, and lays out its labels. The upper part is narrow: it is
 * blackWidthPercent of the width and starts fillWidthPercent in. The lower part spans the full
 * width and is split into blocks around that narrow part. Each block and glow box goes to
 * updatePressed and the full-height glue block goes to setOverlay. The texture is chosen by
 * outline and by whether aspect exceeds 5.
 */
package com.lorlenor.keyboard;

import android.graphics.Color;

import com.gl.scene.Block;
import com.gl.scene.GeometryUtils;
import com.gl.scene.GlowBox;
import com.gl.scene.TextBlock;
import com.gl.scene.TextLayout;
import com.gl.scene.TextureCache;
import com.gl.scene.TextureSize;

public final class PianoKey extends Key implements Cloneable {
	private static final float[] lightColors = {0.81F, 0.81F, 0.78F, 1.0F};
	private static final float[] darkColors = {0.71F, 0.71F, 0.68F, 1.0F};

	private float blackWidth = 0.0f;
	private float labelX = 0.0f;
	private float labelY = 0.0f;
	private float labelDepth = 0.0f;
	private float labelSize = 0.0f;
	
	public PianoKey(TextureCache textureCache, float width, int blackWidthPercent, int fillWidthPercent) {
		super(2.0F, lightColors, darkColors);
		
		// With width 1.0, percentages 64 and 18 give a narrow part 0.64 wide that starts at 0.18.
		this.blackWidth = (float)(blackWidthPercent / 100.0) * width;
		// An aspect above 5 means a width below about 0.292; it picks the plain textures and the
		// lower label position, and the Big textures are used otherwise.
		float aspect = 1.46F / width;
		float xOffset = (float)(fillWidthPercent / 100.0) * width;
		
		GlowBox glowBlock = new GlowBox(blackWidth, 0.949f, textureCache, blackWidth);
		// The upper glow spans y -2.949 to -2.0 and the lower one spans -3.46 to -2.949, so
		// together they cover the same 1.46 height as glue. Glow sits at z 0.22, the top face of
		// blocks 0.22 thick centered at 0.11.
		glowBlock.setTranslation(xOffset + (blackWidth / 2.0F), -2.4745f, 0.22f);
        updatePressed(glowBlock);
		
		GlowBox lowerGlowBlock = new GlowBox(width, 0.51100004f, textureCache, width);
		lowerGlowBlock.setTranslation((width / 2.0F), -3.2045f, 0.22f);
        updatePressed(lowerGlowBlock);
		
		Block glue = new Block(width, 1.46f, 0.22f);
		glue.setTranslation((width / 2.0F), -2.73f, 0.11f);
		setOverlay(glue);
		
		this.labelSize = (width / 1.5f);
		this.labelX = (width / 2.0F + width / 10.0F);
		// Labels go at the lower part's center row, or 0.0511 higher when aspect is 5 or less, and
		// 0.6 of the width across; depth 0.23 puts them just above the glow.
		this.labelY = ((aspect > 5.0F ? 0.0f : 0.051100004f) + -3.2045f);
		this.labelDepth = 0.23f;
		
		// A narrow part covering the full width leaves no notch, so one copy of glue stands for
		// the whole key.
		if (fillWidthPercent == 0 && blackWidthPercent == 100){
			Block block = (Block)glue.clone();
            updatePressed(block);
			
			String key;
			if (aspect > 5.0F) {
				key = "WhiteKey";
			} else {
				key = "WhiteKeyBig";
			}
			
			TextureSize size = textureCache.getSize(key);
			buildTexCoordGrid(4, 16, size.width, size.height);
			setTextures(textureCache.getTextureId(key), textureCache.getTextureId(key));
		} else {
			Block block2 = new Block(blackWidth, 0.949f, 0.22f);
			block2.setTranslation(xOffset + (blackWidth / 2.0F), -2.4745f, 0.11f);
            updatePressed(block2);
			
			Block block3 = new Block(blackWidth, 0.51100004f, 0.22f);
			block3.setTranslation(xOffset + (blackWidth / 2.0F), -3.2045f, 0.11f);
            updatePressed(block3);
			
			String key;
			// Narrow part at the left edge: the lower strip to its right runs from blackWidth to
			// width, so 59 and 0 at width 1.0 give 0.59 to 1.0.
			if (fillWidthPercent == 0) {
				float blockWidth = width - blackWidth;
				Block block4 = new Block(blockWidth, 0.51100004f, 0.22f);
				block4.setTranslation(blockWidth / 2.0F + blackWidth, -3.2045f, 0.11f);
                updatePressed(block4);
				
				if (aspect > 5.0F) {
					key = "WhiteKeyRight";
				} else {
					key = "WhiteKeyRightBig";
				}
				
				TextureSize size = textureCache.getSize(key);
				buildTexCoordGrid(4, 16, size.width, size.height);
				setTextures(textureCache.getTextureId(key), textureCache.getTextureId(key));
			} else if (fillWidthPercent + blackWidthPercent == 100) {
				float blockWidth = width - blackWidth;
				Block block6 = new Block(blockWidth, 0.51100004f, 0.22f);
				block6.setTranslation(blockWidth / 2.0F, -3.2045f, 0.11f);
                updatePressed(block6);
				
				if (aspect > 5.0F) {
					key = "WhiteKeyLeft";
				} else {
					key = "WhiteKeyLeftBig";
				}
				
				TextureSize size = textureCache.getSize(key);
				buildTexCoordGrid(4, 16, size.width, size.height);
				setTextures(textureCache.getTextureId(key), textureCache.getTextureId(key));
			} else {
				// Narrow part in the middle: one strip runs from 0 to xOffset and another from its
				// right edge to width; 64 and 18 at width 1.0 give 0 to 0.18 and 0.82 to 1.0.
				Block block5 = new Block(xOffset, 0.51100004f, 0.22f);
				block5.setTranslation(xOffset / 2.0F, -3.2045f, 0.11f);
                updatePressed(block5);
				
				if (aspect > 5.0F) {
					key = "WhiteKeyMiddle";
				} else {
					key = "WhiteKeyMiddleBig";
				}
				
				float blockWidth = width - blackWidth - xOffset;
				Block block7 = new Block(blockWidth, 0.51100004f, 0.22f);
				block7.setTranslation((xOffset + blackWidth) + (blockWidth / 2.0F), -3.2045f, 0.11f);
                updatePressed(block7);
				
				TextureSize size = textureCache.getSize(key);
				buildTexCoordGrid(4, 16, size.width, size.height);
				setTextures(textureCache.getTextureId(key), textureCache.getTextureId(key));
			}
		}
	}

    /**
     * Builds two labels at the same spot: the name alone, and the name followed by octave. Both
     * go to setStateShapes.
     */
    public final void addLabels(TextLayout textLayout, String name, int octave) {
        int color = Color.GRAY;
        // Only C labels are 10% larger and black; all other labels are gray.
        if (name == "C") {
            this.labelSize = (this.labelSize * 1.1F);
            color = Color.BLACK;
        }
        TextBlock textBlock1 = textLayout.layout(name, this.labelSize, GeometryUtils.colorToBuffer(color));
        textBlock1.glyphs.setTranslation(this.labelX, this.labelY, this.labelDepth);
        TextBlock textBlock2 = textLayout.layout(name + octave, this.labelSize, GeometryUtils.colorToBuffer(color));
        textBlock2.glyphs.setTranslation(this.labelX, this.labelY, this.labelDepth);
        setStateShapes(textBlock1.glyphs, textBlock2.glyphs);
    }

    @Override
    public final Object clone() {
        return super.clone();
    }
}
