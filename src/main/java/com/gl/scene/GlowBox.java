/*
 * Draws a plane that can swap itself for a glowing frame made of eight textured planes in a
 * private group: four corner pieces and four edge pieces around the w by h rectangle. Every
 * transform, color, material and visibility setter goes to both the base plane and the group, so
 * the frame stays aligned with the plane. render draws the base plane or the frame, as chosen by
 * two flags that showGlow flips.
 */
package com.gl.scene;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A plane with a glowing border made of eight textured planes.
 */
public final class GlowBox extends Plane implements Cloneable {

    /**
     * Rendered as a separate node, not as a child of this plane, so it needs its own copy of every
     * transform the plane receives.
     */
    private GroupNode glowGroup = new GroupNode();

    /**
     * Start state: base plane drawn, frame hidden.
     */
    private boolean glowEnabled = false;
    private boolean baseEnabled = true;

    public GlowBox(float w, float h, TextureCache o, float size) {

        super(w, h);

        // Corner pieces are size by size squares placed at the rectangle's corners; for w 4 and h
        // 2 they sit at x ±2, y ±1.
        Plane g = new Plane(size, size);
        g.setTexture(o.getTextureId("GlowC1"), true, true);
        g.setTranslation(-(w / 2f), (h / 2f), 0.0f);
        glowGroup.addChild(g);

        g = new Plane(size, size);
        g.setTexture(o.getTextureId("GlowC2"), true, true);
        g.setTranslation(-(w / 2f), -(h / 2f), 0.0f);
        glowGroup.addChild(g);

        g = new Plane(size, size);
        g.setTexture(o.getTextureId("GlowC3"), true, true);
        g.setTranslation((w / 2f), -(h / 2f), 0.0f);
        glowGroup.addChild(g);

        g = new Plane(size, size);
        g.setTexture(o.getTextureId("GlowC4"), true, true);
        g.setTranslation((w / 2f), (h / 2f), 0.0f);
        glowGroup.addChild(g);

        // Edge pieces are shortened by size along their length; with h 2 and size 0.5 the side
        // edges are 0.5 by 1.5, placed at x ±w/2.
        g = new Plane(size, h - size);
        g.setTexture(o.getTextureId("GlowE1"), true, true);
        g.setTranslation(-(w / 2f), 0.0f, 0.0f);
        glowGroup.addChild(g);

        g = new Plane(w - size, size);
        g.setTexture(o.getTextureId("GlowE2"), true, true);
        g.setTranslation(0.0f, -(h / 2f), 0.0f);
        glowGroup.addChild(g);

        g = new Plane(size, h - size);
        g.setTexture(o.getTextureId("GlowE3"), true, true);
        g.setTranslation((w / 2f), 0.0f, 0.0f);
        glowGroup.addChild(g);

        g = new Plane(w - size, size);
        g.setTexture(o.getTextureId("GlowE4"), true, true);
        g.setTranslation(0.0f, (h / 2f), 0.0f);
        glowGroup.addChild(g);

        // GroupNode.setPass passes the flag on to all eight pieces.
        this.glowGroup.setPass(true);
    }

    /**
     * From here on only the frame is drawn, and the base plane is not.
     */
    final public void showGlow() {

        glowEnabled = true;
        baseEnabled = false;
    }

    @Override
    final public void setTranslationX(final float x) {

        super.setTranslationX(x);
        glowGroup.setTranslationX(x);
    }

    /**
     * Moves the plane and its glow to the given position.
     *
     * @param x the x component
     * @param y the y component
     * @param z the z component
     */
    @Override
    final public void setTranslation(float x, float y, float z) {

        super.setTranslation(x, y, z);

        glowGroup.setTranslation(x, y, z);
    }

    @Override
    final public void setColor(float r, float g, float b, float a) {

        super.setColor(r, g, b, a);

        // glowGroup is still null if this override runs from the Plane constructor, because field
        // initializers run only after it returns.
        if (glowGroup != null) {
            Model3D v;

            glowGroup.setColor(r, g, b, a);

            // GroupNode does not pass a color on to its children, so each glow piece is colored in
            // this loop.
            final int gS = glowGroup.getChildCount();

            for (int i = 0; i < gS; i++) {
                v = glowGroup.getChild(i);
                v.setColor(r, g, b, a);
            }
        }
    }

    @Override
    final public void setMaterial(FloatBuffer material) {

        super.setMaterial(material);

        if (glowGroup != null) {
            Model3D v;

            glowGroup.setMaterial(material);

            int gS = glowGroup.getChildCount();

            for (int i = 0; i < gS; i++) {
                v = glowGroup.getChild(i);
                v.setMaterial(material);
            }
        }
    }

    @Override
    final public void render(GL10 gl, boolean checkQuality, boolean gl11, boolean renderToTexture, boolean alwaysLoadMatrix, MatrixGrabber matrixGrabber) {

        if (baseEnabled) {
            super.render(gl, checkQuality, gl11, renderToTexture, alwaysLoadMatrix, matrixGrabber);
        }

        // The group's render applies the transform copied from this plane before it draws the
        // eight pieces.
        if (glowEnabled) {
            this.glowGroup.render(gl, checkQuality, gl11, renderToTexture, alwaysLoadMatrix, matrixGrabber);
        }
    }

    @Override
    final public void setVisible(boolean isVisible) {

        super.setVisible(isVisible);

        this.glowGroup.setVisible(isVisible);
    }

    @Override
    final public void setTranslationY(final float y) {

        super.setTranslationY(y);
        this.glowGroup.setTranslationY(y);
    }

    @Override
    final public void setRotation(float x, float y, float z) {

        super.setRotation(x, y, z);
        this.glowGroup.setRotation(x, y, z);
    }

    @Override
    final public void setTranslationZ(final float z) {

        super.setTranslationZ(z);
        this.glowGroup.setTranslationZ(z);
    }

    @Override
    public final Object clone() {

        GlowBox m = (GlowBox) super.clone();
        // The group is cloned with its children, so the copy does not keep referring to this box's
        // glow pieces.
        m.glowGroup = (GroupNode) this.glowGroup.clone();
        return m;
    }
}
