package com.sollerix.menu;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.gl.scene.FontHeader;
import com.gl.scene.SceneRenderer;
import com.sollerix.PianoNoteCoach.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class MenuRenderer extends SceneRenderer
{
    /**
     * Number of loaded textures that isThresholdReached compares against; while it stays at zero,
     * that check passes at once.
     */
    private int threshold = 0;

    public MenuRenderer(Context context, FontHeader fonts, boolean useGL11)
    {
        super(context, fonts, useGL11);
        setFontDefaults();
    }

    public final void setThreshold(int t)
    {
        threshold = t;
    }

    public final boolean isThresholdReached()
    {
        // Reports true once the base renderer's loaded-texture count meets the threshold:
        // threshold 3 with 3 textures loaded gives true, with 2 gives false.
        return (getLoadedTextureCount() >= threshold);
    }

    // Registers the menu background texture before the base renderer sets up the surface.
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // The bitmap is decoded again from app resources every time the surface is created.
        textureCache.load(gl, "MenuBG", BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_bg), false);
        super.onSurfaceCreated(gl, config);
    }

}
