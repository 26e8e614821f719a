/*
 * Told when a note motion ends; forced is true after an immediate stop.
 */
package com.sollerix.PianoNoteCoach;

public interface MotionListener {

   void onFinished(boolean forced);
}
