package com.lorlenor.keyboard;

import com.gl.scene.GlowBox;
import com.gl.scene.GroupNode;
import com.gl.scene.MatrixGrabber;
import com.gl.scene.Model3D;
import com.gl.scene.PickRay;
import com.gl.scene.Quality;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

/**
 * Piano key model whose material and texture follow its pressed and shadowed flags. The shared,
 * basic and extended shape groups copy every translation and rotation of the key.
 */
public abstract class Key extends Model3D implements Cloneable {
	
	/**
	 * The overlay which is rendered around the key and used for picking.
	 */
	private Model3D overlay = null;
	
	/**
	 * Texture which should be applied to this key when it's pressed.
	 */
	int pressedTextureId = -1;
	
	/**
	 * Texture which should be applied to this key when it's not pressed.
	 */
	int restTextureId = -1;
	
	/**
	 * Saves the rest texture id at the current quality setting.
	 */
	int savedTextureId = -1;
	
	/**
	 * Saves the pressed texture id at the current quality setting.
	 */
	int savedPressedTextureId = -1;
	
	/**
	 * Color array comprised of RGBA sub-colors which define the default rest color of the key.
	 */
	float[] restColor = null;
	
	/**
	 * The material buffer used while the key is not pressed.
	 */
	private FloatBuffer mainBuffer = null;

	/**
	 * Color array comprised of RGBA subcolors which defines the pressed color of the key.
	 */
	float[] pressedColor = null;

	/**
	 * The material buffer used while the key is pressed.
	 */
	private FloatBuffer activeBuffer = null;

	/**
	 * Color array comprised of RGBA subcolors which defines the shadow color of the key.
	 */
	float[] shadowColor = null;
	
	/**
	 * The buffer encoding shadowColor, used while the key is shadowed.
	 */
	private FloatBuffer shadowBuffer = null;
	
	/**
	 * The buffer encoding restColor.
	 */
	private FloatBuffer restBuffer = null;
	
	/**
	 * The buffer encoding pressedColor.
	 */
	private FloatBuffer pressedBuffer = null;
	
	/**
	 * Rotation about the X axis applied while the key is pressed.
	 */
	private float keyWidth = 0;
	
	/**
	 * Whether the shared shapes are rendered.
	 */
	private boolean overlayVisible = false;

	/**
	 * Shapes rendered on top of the key while it is not pressed.
	 */
	private GroupNode sharedShapes = new GroupNode();
	
	/**
	 * Shapes rendered while the key is in the Basic state.
	 */
	private GroupNode basicShapes = new GroupNode();
	
	/**
	 * Shapes rendered while the key is in the Extended state.
	 */
	private GroupNode extendedShapes = new GroupNode();

	/**
	 * Represents the state of the key.
	 */
	private KeyState state = KeyState.None;
	
	/**
	 * Pressed state of the key.
	 */
	private AtomicBoolean pressed = new AtomicBoolean(false);
	
	/**
	 * Sets the colors and the pressed rotation, then refreshes the key.
	 */
	public Key(final float keyWidth, final float[] restColor, final float[] pressedColor) {
		setColors(restColor, pressedColor);

		this.keyWidth = keyWidth;
		// Until setTextures is called, restTextureId is -1, so only the rest material applies.
		refresh();
	}
	
	/**
	 * Apply the isPressed logic:
	 * 1. Update the state
	 * 2. If pressed, rotate and apply the pressed material and texture, else reset and refresh
	 */
	private void applyPressed(boolean isPressed) {
		// This runs first because subclasses override setPressed to change textures, and a release
		// resets activeBuffer.
		setPressed(isPressed);
		
		// Apply pressed state
		if (isPressed) {
			// The key tips about X by keyWidth while pressed.
			this.setRotation(this.keyWidth, 0, 0);
			this.setMaterial(this.activeBuffer);
			this.setTexture(pressedTextureId, false, false);
		} else {
			this.setRotation(0, 0, 0);
			// refresh restores mainBuffer, which is the shadow buffer while the key is shadowed.
			refresh();
		}
	}
	
	/**
	 * Gets the current state of the key.
	 * 
	 * @return Current key state.
	 */
	public final KeyState getState() {
		return state;
	}
	
	@Override
	public final void setTranslationX(float tx) {
		super.setTranslationX(tx);
		
		this.sharedShapes.setTranslationX(tx);
		this.basicShapes.setTranslationX(tx);
		this.extendedShapes.setTranslationX(tx);
	}
	
	@Override
	public final void setTranslation(float tx, float ty, float tz) {
		super.setTranslation(tx, ty, tz);
		
		this.sharedShapes.setTranslation(tx, ty, tz);
		this.basicShapes.setTranslation(tx, ty, tz);
		this.extendedShapes.setTranslation(tx, ty, tz);
	}
	
	/**
	 * Set the textures for the rest and pressed key, and refresh right after.
	 */
	public final void setTextures(final int restTextureId, final int pressedTextureId) {
		this.restTextureId = restTextureId;
		this.pressedTextureId = pressedTextureId;
		
		// Save the new values
		savedTextureId = this.restTextureId;
		savedPressedTextureId = this.pressedTextureId;
		
		refresh();
	}

	/**
	 * Adds a part to the key's model.
	 */
	public final void updatePressed(final Model3D pressed) {
		mergeFrom(pressed);
	}

	/** 
	 * Set the shapes shown in the basic and extended states.
	 */
	protected final void setStateShapes(final Model3D basic, final Model3D extended) {
		this.basicShapes.removeAllChildren();
		this.basicShapes.addChild(basic);
		
		this.extendedShapes.removeAllChildren();
		this.extendedShapes.addChild(extended);
	}

	/**
	 * Set rendering quality of this key.
	 */
	@Override
	public void setQuality(final Quality newQuality) {
		super.setQuality(newQuality);
		
		if( newQuality == Quality.Low ) {
			// Low quality drops textures. The saved ids are kept so they can be restored later.
			restTextureId = -1;
			pressedTextureId = -1;
		} else {
			restTextureId = savedTextureId;
			pressedTextureId = savedPressedTextureId;
		}
		
		applyPressed(this.pressed.get());
	}
	
	/**
	 * Adds a glowing shape to the shared shapes.
	 */
	public final void addSharedShape(final GlowBox shape) {
		shape.showGlow();
		this.sharedShapes.addChild(shape);
		overlayVisible = true;
	}
	
	/**
	 * Set the key state, which determines which child nodes are rendered.
	 */
	public final void setState(final KeyState state) {
		this.state = state;
	}
	
	/**
	 * Renders the key, its overlay and the shapes of its state.
	 */
	@Override
	public final void render(final GL10 gl, final boolean checkQuality, final boolean gl11,
			final boolean renderToTexture, final boolean alwaysLoadMatrix, final MatrixGrabber matrixGrabber) {
		// The pressed flag is reapplied on every frame, so a setPressed from another thread shows
		// at the next render.
		applyPressed(this.pressed.get());
		
		// Render the base key
		super.render(gl, checkQuality, gl11, renderToTexture, alwaysLoadMatrix, matrixGrabber);
			
		// Render the overlay around the key
		if( alwaysLoadMatrix ) {
			// The overlay is drawn only in this mode, at the key's translation plus the overlay's
			// own offset. Push and pop keep that translation from affecting later drawing.
			gl.glPushMatrix();

			gl.glTranslatef(translationX + overlay.getTranslationX(), translationY + overlay.getTranslationY(), translationZ + overlay.getTranslationZ());

			overlay.loadMatrix(gl, gl11, matrixGrabber);

			gl.glPopMatrix();
		}
		
		// Render the shared shapes while the key is not pressed
		if( overlayVisible && !pressed.get() ) {
			this.sharedShapes.render(gl, checkQuality, gl11, renderToTexture, alwaysLoadMatrix, matrixGrabber);
		}

		// Render the shapes of the current state
		if( !isShadowed() ) {
			// The None state draws no state shapes, and neither does a shadowed key.
			switch(state) {
				case Basic:
					basicShapes.render(gl, checkQuality, gl11, renderToTexture, alwaysLoadMatrix, matrixGrabber);
					break;
				case Extended:
					extendedShapes.render(gl, checkQuality, gl11, renderToTexture, alwaysLoadMatrix, matrixGrabber);
					break;
			}
		}
	}

    /**
	 * Sets the color scheme for the key.
	 * 
	 * @param restColor		color when not pressed
	 * @param pressedColor	color when pressed
	 */
	public final void setColors(final float[] restColor, final float[] pressedColor) {
		this.restColor = restColor;
		this.pressedColor = pressedColor;
		// The shadow is the rest color darkened by 0.2 per RGB channel, with alpha unchanged. For
		// example, {1,1,1,1} becomes {0.8,0.8,0.8,1}. Cloning leaves the caller's array untouched.
		this.shadowColor = restColor.clone();
		this.shadowColor[0] -= 0.2f;
		this.shadowColor[1] -= 0.2f;
		this.shadowColor[2] -= 0.2f;
    	
		mainBuffer = createColorBuffer(this.restColor[0], this.restColor[1], this.restColor[2], this.restColor[3]);
		activeBuffer = createColorBuffer(this.pressedColor[0], this.pressedColor[1], this.pressedColor[2], this.pressedColor[3]);

		// Update all flavors of *Buffer
		restBuffer = mainBuffer;
		pressedBuffer = activeBuffer;
        shadowBuffer = createColorBuffer(this.shadowColor[0], this.shadowColor[1], this.shadowColor[2], this.shadowColor[3]);
	}

	@Override
	public final boolean intersects(final PickRay ray, final int sideFlags, final float tolerance,
			final float floorHeight, final float xyCapSide) {	
		// Picking tests the overlay only, so setOverlay must have been called first.
		return overlay.intersects(ray, sideFlags, tolerance, floorHeight, xyCapSide);
	}

    @Override
	public final void setTranslationY(float ty) {  
    	super.setTranslationY(ty);
    	
		this.sharedShapes.setTranslationY(ty);
		this.basicShapes.setTranslationY(ty);
		this.extendedShapes.setTranslationY(ty);
	}
    
	@Override
	public final void setRotation(float rx, float ry, float rz) {
		super.setRotation(rx, ry, rz);
		
		this.sharedShapes.setRotation(rx, ry, rz);
		this.basicShapes.setRotation(rx, ry, rz);
		this.extendedShapes.setRotation(rx, ry, rz);
	}
    
    protected final void setOverlay(Model3D overlay) {
    	this.overlay = overlay;
    }
    
    /**
     * Change the FloatBuffer used while the key is pressed.
     * 
     * @param newBuffer The new FloatBuffer to set it to
     */
    public void setActiveBuffer(final FloatBuffer newBuffer) {
    	this.activeBuffer = newBuffer;
    }
    
    /**
     * Sets the pressed state; releasing restores the pressed buffer, or the shadow buffer while
     * the key is shadowed.
     */
	public void setPressed(final boolean isPressed) {        
		this.pressed.set(isPressed);

		if( !isPressed ) {
			// A release discards any buffer set through setActiveBuffer.
			this.activeBuffer = isShadowed() ? shadowBuffer : pressedBuffer;
		}
	}
	
	/**
	 * Whether the key is rotated to its pressed position.
	 */
	public final boolean isAtDefaultWidth() {
		// True when the current X rotation equals the pressed rotation, which is what
		// applyPressed(true) sets.
		return getRotationX() == keyWidth;
	}
	
	@Override
	public final void setTranslationZ(float tz) {  
    	super.setTranslationZ(tz);
    	
		this.sharedShapes.setTranslationZ(tz);
		this.basicShapes.setTranslationZ(tz);
		this.extendedShapes.setTranslationZ(tz);
	}
    
    /**
     * Sets whether the key is shown in its shadow color.
     */
    public final void setShadowed(final boolean shadowed) {
    	// Shadowing replaces both buffers, so pressed and released keys show the same shadow
    	// color.
    	if( shadowed ) {
    		this.mainBuffer = shadowBuffer;
    		this.activeBuffer = shadowBuffer;
    	} else {
    		this.mainBuffer = restBuffer;
			this.activeBuffer = pressedBuffer;
    	}
    	
    	refresh();
    }
    
    /**
     * Whether the key is shown in its shadow color.
     */
    public final boolean isShadowed() {
    	// Identity test: the key counts as shadowed exactly when mainBuffer is the shadowBuffer
    	// instance.
    	return mainBuffer == shadowBuffer;
    }
	
	@Override
	public Object clone() {
		final Key rv = (Key)super.clone();
        
		rv.restColor = restColor.clone();
		rv.pressedColor = pressedColor.clone();
		rv.shadowColor = shadowColor.clone();
		// The colors and buffers are rebuilt so the clone shares no color state with the original.
		rv.mainBuffer = createColorBuffer(restColor[0], restColor[1], restColor[2], restColor[3]);
		rv.activeBuffer = createColorBuffer(pressedColor[0], pressedColor[1], pressedColor[2], pressedColor[3]);
        rv.shadowBuffer = createColorBuffer(shadowColor[0], shadowColor[1], shadowColor[2], shadowColor[3]);
        
        rv.overlay = (Model3D)overlay.clone();
        
        // A separate flag, so pressing the clone does not press the original.
        rv.pressed = new AtomicBoolean(pressed.get());

        // The shape groups are cloned so that moving the clone leaves the original's shapes in
        // place.
        rv.sharedShapes = (GroupNode)sharedShapes.clone();
        
        rv.basicShapes = (GroupNode)basicShapes.clone();
        
        rv.extendedShapes = (GroupNode)extendedShapes.clone();
        
        rv.setShadowed(this.isShadowed());
        rv.setMaterial(rv.mainBuffer);
        
        return rv;
	}
	
	/**
	 * Refresh the rendering of the key.
	 */
	public final void refresh() {
		this.setMaterial(mainBuffer);
		this.setTexture(restTextureId, false, false);
	}
}
