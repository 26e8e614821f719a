/*
 * Fills two public arrays from ExtendedGL's tracked matrices, by switching the matrix mode to each
 * one in turn. Callers then read modelMatrix or projectionMatrix directly.
 */
package com.gl.scene;

import javax.microedition.khronos.opengles.GL10;

/**
 * Copies of the modelview and projection matrices, each 16 floats in OpenGL order.
 */
public final class MatrixGrabber {

    public float[] modelMatrix = new float[16];
    public float[] projectionMatrix = new float[16];

    private static void readMatrix(GL10 gl10, int matrixId, float[] matrix) {

        // The GL object must implement ExtendedGL, or this cast throws.
        ExtendedGL g = (ExtendedGL) gl10;

        // Leaves the matrix mode switched to the matrix just read.
        g.glMatrixMode(matrixId);
        g.getMatrix(matrix);
    }

    public final void getCurrentModelView(final GL10 gl10) {

        readMatrix(gl10, GL10.GL_MODELVIEW, modelMatrix);
    }

    /**
     * After this call the matrix mode stays GL_PROJECTION, so later modelview calls must select
     * GL_MODELVIEW first.
     */
    public final void getCurrentProjection(final GL10 gl10) {

        readMatrix(gl10, GL10.GL_PROJECTION, projectionMatrix);
    }
}
