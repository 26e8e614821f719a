package com.gl.scene;

/**
 * Receives drag and scale gestures from {@link TouchGestureDetector}.
 */
public interface GestureListener {

    /**
     * TouchGestureDetector ignores the boolean results of these callbacks.
     */
    boolean onDragStart();

    boolean onDrag(TouchGestureDetector detector);

    boolean onScale(TouchGestureDetector detector);

    boolean onScaleEnd();
}
