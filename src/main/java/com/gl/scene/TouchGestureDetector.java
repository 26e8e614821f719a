package com.gl.scene;

import android.view.MotionEvent;

/**
 * Detects single-pointer drags and two-pointer pinch/rotate gestures
 * using a simple state machine.
 */
public final class TouchGestureDetector {

	/** Flag for debug mode */
    private static final boolean DEBUG = false;

	/** Current and previous distance between the two pointers */
    private float currentSpan, previousSpan;

	/** Current angle value */
    private float currentAngle, previousAngle;

	/** Current drag value (X-axis) */
    private float currentX, previousX;

	/** Current drag value (Y-axis) */
    private float currentY, previousY;

	/** Listener notified of gestures */
    private GestureListener listener;

	/** Current state of the gesture detector */
    private GestureState state = GestureState.Idle;

	/** Utility arrays to hold the X / Y values */
    private float[] pointerX = new float[2], pointerY = new float[2];

	/**
     * Instantiates a new gesture detector with the given listener.
     *
     * @param e the listener instance
     */
    public TouchGestureDetector(GestureListener e) {
        listener = e;
    }

	/**
     * Changes the current gesture state.
     *
     * @param newState the new state
     */
    private void changeState(GestureState newState) {

        // Side effects depend on the old and new state; a same-state change only reassigns.
        // Leaving Scale always fires onScaleEnd and resets the scale values. Entering Drag from
        // Idle or Scale fires onDragStart. Entering Scale fires nothing, and leaving Drag sends no
        // end event.
        switch (state) {
            case Drag:
                switch (newState) {
                    case Idle:
                        resetDrag();
                        break;

                    case Scale:
                        resetDrag();
                        break;

					/*
					 * Transition to same state:
					 * Can't transition to same state. Doesn't make sense for this class.
					 */
                }

                break;

            case Idle:
                switch (newState) {
                    case Drag:
                        listener.onDragStart();
                        break;

                    case Scale:
                        break;

					/*
					 * Transition to same state:
					 * Can't transition to same state. Doesn't make sense for this class.
					 */
                }

                break;

            case Scale:
                switch (newState) {
                    case Drag:
                        listener.onScaleEnd();
                        resetScale();
                        listener.onDragStart();
                        break;

                    case Idle:
                        listener.onScaleEnd();
                        resetScale();
                        break;

					/*
					 * Transition to same state:
					 * Can't transition to same state. Doesn't make sense for this class.
					 */
                }

                break;
        }

        state = newState;
    }

	/**
     * Gets the delta X value between the first and second pointers.
     *
     * @return the pointer delta x
     */
    private float getPointerDeltaX() {
        return pointerX[1] - pointerX[0];
    }

	/**
     * Gets the delta Y value between the first and second pointers.
     *
     * @return the pointer delta y
     */
    private float getPointerDeltaY() {
        return pointerY[1] - pointerY[0];
    }

	/**
     * Computes the distance between the first and second pointers.
     *
     * @return the float
     */
    private float computeSpan() {

        final float dX = Math.abs(getPointerDeltaX());
        final float dY = Math.abs(getPointerDeltaY());

        return (float) Math.sqrt((dX * dX) + (dY * dY));
    }

	/**
     * Computes the angle theta between the first and second pointers.
     *
     * @return the float
     */
    private float computeAngle() {
        // Negated because screen y grows downward, so a counter-clockwise turn on screen is
        // positive. For example, the second pointer straight right of the first gives 0, and
        // straight above it gives 90.
        return (float) -Math.toDegrees(Math.atan2(getPointerDeltaY(), getPointerDeltaX()));
    }

	/**
     * Resets the scale and angle values.
     */
    private void resetScale() {
        currentAngle = 0f;
        currentSpan = 0f;

        previousAngle = 0f;
        // A previous span of 1 keeps getScale finite after a reset; it then returns 0.
        previousSpan = 1f;
    }

	/**
     * Resets the drag values.
     */
    private void resetDrag() {

        previousX = 0f;
        previousY = 0f;

        currentX = 0f;
        currentY = 0f;
    }

	/**
     * Gets the ratio of the current span to the previous one.
     *
     * @return the bounded scale
     */
    public final float getScale() {

        // If the previous span is 0, with both pointers on one spot, the ratio is Infinity or NaN.
        final float bs = (currentSpan / previousSpan);

        if (DEBUG) {
            String tag = "scale: " + bs;
        }

        return bs;
    }

	/**
     * Called when a touch event is received.
     *
     * @param me MotionEvent fired by the system
     * @return true if the event was handled within this method
     */
    public final boolean onTouchEvent(MotionEvent me) {

        // The low bits hold the action, and the pointer-index bits say which pointer went down or
        // up.
        final int action = me.getAction() & MotionEvent.ACTION_MASK;
        final int pointerIndex = (me.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        final int pointerCount = me.getPointerCount();

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:

                // Only the first two pointers feed span and angle; further ones are ignored.
                for (int i = 0; i < pointerCount && i < 2; i++) {
                    pointerX[i] = me.getX(i);
                    pointerY[i] = me.getY(i);
                }

                // A third pointer abandons the gesture. Coming from Scale, this fires onScaleEnd.
                if (pointerCount == 2) {
                    previousSpan = currentSpan = computeSpan();
                    previousAngle = currentAngle = computeAngle();

                    changeState(GestureState.Scale);
                } else if (pointerCount > 2) {
                    changeState(GestureState.Idle);
                }

                break;

            case MotionEvent.ACTION_DOWN:
                currentX = me.getX();
                currentY = me.getY();

                changeState(GestureState.Drag);
                break;

            case MotionEvent.ACTION_POINTER_UP:

                // With more than two pointers, the lifting one (pointerIndex) is skipped, so the two
                // that remain give the start span and angle.
                for (int i = 0; i < pointerCount && i < 2; i++) {
                    final int k = (pointerCount > 2 && i >= pointerIndex) ? i + 1 : i;
                    pointerX[i] = me.getX(k);
                    pointerY[i] = me.getY(k);
                }

                // The count still includes the lifting pointer. Three means two remain, so scaling
                // resumes with fresh start values to avoid a jump.
                if (pointerCount == 3) {
                    previousSpan = currentSpan = computeSpan();
                    previousAngle = currentAngle = computeAngle();

                    changeState(GestureState.Scale);
                } else if (pointerCount == 2) {
                    // Two means one remains. pointerIndex is the lifting pointer, so the other one
                    // becomes the drag origin and the first delta stays small.
                    final int ix = (pointerIndex == 0) ? 1 : 0;

                    currentX = me.getX(ix);
                    currentY = me.getY(ix);

                    changeState(GestureState.Drag);
                }

                break;

            case MotionEvent.ACTION_UP:
                changeState(GestureState.Idle);
                break;

            case MotionEvent.ACTION_MOVE:

                for (int i = 0; i < pointerCount && i < 2; i++) {
                    pointerX[i] = me.getX(i);
                    pointerY[i] = me.getY(i);
                }

                switch (state) {
                    case Drag:

                        // Shifting current into previous makes the drag deltas per event rather
                        // than totals.
                        previousX = currentX;
                        previousY = currentY;

                        // getX() reads pointer index 0.
                        currentX = me.getX();
                        currentY = me.getY();

                        listener.onDrag(this);
                        break;

                    case Scale:
                        previousSpan = currentSpan;
                        currentSpan = computeSpan();

                        previousAngle = currentAngle;
                        currentAngle = computeAngle();

                        listener.onScale(this);
                        break;
                }

                break;
        }

        return true;
    }

	/**
     * Gets the change in rotation angle, in degrees within [-180, 180].
     *
     * @return the angle theta
     */
    public final float getRotation() {

        // Wraps the change into [-180, 180]. For example, previous 170 and current -170 give -340,
        // wrapped to 20.
        float r = (currentAngle - previousAngle);

        /** Bind maximum angle */
        while (r > 180f) {
            r -= 360f;
        }

        /** Bind minimum angle */
        while (r < -180f) {
            r += 360f;
        }

        if (DEBUG) {
            String tag = "angle: " + r;
        }

        return r;
    }

	/**
     * Gets the drag directional x delta.
     *
     * @return the drag x delta
     */
    public final float getDragDeltaX() {
        return (currentX - previousX);
    }

	/**
     * Gets the drag directional y delta.
     *
     * @return the drag y delta
     */
    public final float getDragDeltaY() {
        return (currentY - previousY);
    }
}
