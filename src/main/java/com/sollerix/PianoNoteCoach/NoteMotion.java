/*
 * Moves and turns the scene root with six spring controllers, three for translation and three for
 * rotation, each stepped once per frame. In transport the springs chase random targets, and new
 * ones are picked whenever all six settle within 0.005. In focus every target is zero; once all
 * settle within 0.1, or at once after stopImmediately, everything is reset, the frame callback is
 * detached and the listener is told. init must run before start, which registers this object as
 * the scene's frame callback. Drags pan x and y, and pinches set depth and add z rotation.
 */
package com.sollerix.PianoNoteCoach;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.gl.util.PidController;
import com.gl.scene.FrameCallback;
import com.gl.scene.GestureListener;
import com.gl.scene.TouchGestureDetector;
import com.sollerix.menu.MenuRenderer;

public final class NoteMotion implements FrameCallback, GestureListener {

   /**
    * Cleared by a drag so transport stops picking random targets; it is set again only when a
    * motion finishes.
    */
   private boolean active = true;
   private static final int STATE_IDLE = 0;
   private static final int STATE_TRANSPORT = 1;
   private static final int STATE_FOCUS = 2;
   /**
    * compareAndSet lets a stop and the frame's own move to idle each take effect only from the
    * state they expect.
    */
   private AtomicInteger state = new AtomicInteger(STATE_IDLE);
   private AtomicBoolean finishRequested = new AtomicBoolean(false);
   private MenuRenderer scene = null;
   private MotionListener listener = null;

   private float[] positions = new float[3];
   private float[] velocities = new float[3];
   private float[] forces = new float[3];
   private float[] targets = new float[3];
   private PidController[] springs = new PidController[3];

   private PidController[] offsetSprings = new PidController[3];
   private float[] offsets = new float[3];
   private float[] offsetVelocities = new float[3];
   private float[] offsetForces = new float[3];
   private float[] offsetTargets = new float[3];

   public final void stop() {
      state.compareAndSet(STATE_TRANSPORT, STATE_FOCUS);
   }

   public final void stopImmediately() {
      state.compareAndSet(STATE_TRANSPORT, STATE_FOCUS);
      finishRequested.set(true);
   }

   public final boolean isRunning() {
      return state.get() != STATE_IDLE;
   }

   private static float randomBetween(float start, float end) {
      double d = 1000 * Math.random();
      // The cast applies to d before the modulo, so the result lies in [start, end): for
      // -0.5..0.5, d = 734.2 gives 0.2, then -0.3.
      return (float) d % (end - start) + start;
   }

   // Advances all springs one step; returns how many of the six values are within accuracy of their target
   private int stepSprings(float accuracy) {

      int focused = 0;
      for (int i = 0; i < 3; i++) {
         forces[i] = springs[i].step(positions[i], targets[i]);
         // Force is added to velocity and velocity to position, so values can overshoot their
         // target before settling.
         velocities[i] += forces[i];
         positions[i] += velocities[i];

         if (Math.abs(targets[i] - positions[i]) < accuracy) { focused++; }

         offsetForces[i] = offsetSprings[i].step(offsets[i], offsetTargets[i]);
         offsetVelocities[i] += offsetForces[i];
         offsets[i] += offsetVelocities[i];

         if (Math.abs(offsetTargets[i] - offsets[i]) < accuracy) { focused++; }
      }
      return focused;
   }

   @Override
   public final void onFrame() {
      switch (state.get()) {

      case STATE_TRANSPORT:

         int focused = stepSprings(0.005f);

         // state is read again so that a stop which moved it to focus since the switch read it
         // keeps new random targets from being set.
         if (active && focused == 6 && state.get() == STATE_TRANSPORT) {
            targets[0] = randomBetween(-0.5f, 0.5f);
            targets[1] = randomBetween(-0.5f, 0.5f);
            // Depth wanders from -5 to 1, while the rotation targets range over ±10 for x and y
            // and ±25 for z.
            targets[2] = randomBetween(-5, 1);
            offsetTargets[0] = randomBetween(-10, 10);
            offsetTargets[1] = randomBetween(-10, 10);
            offsetTargets[2] = randomBetween(-25, 25);
         }
         break;

      case STATE_FOCUS:
         targets[0] = 0;
         targets[1] = 0;
         targets[2] = 0;
         offsetTargets[0] = 0;
         offsetTargets[1] = 0;
         offsetTargets[2] = 0;

         focused = stepSprings(0.1f);

         boolean finish = finishRequested.get();
         // With a finish requested the settle count is ignored, so the motion ends on this frame.
         if ((finish ? 6 : focused) == 6) {
            // compareAndSet lets the reset and the notification run only once, and only if the
            // state is still focus.
            if (state.compareAndSet(STATE_FOCUS, STATE_IDLE)) {

               for (int i = 0; i < positions.length; i++) {
                  forces[i] = velocities[i] = positions[i] = 0;
                  offsets[i] = offsetVelocities[i] = offsetForces[i] = 0;
                  springs[i].reset();
                  offsetSprings[i].reset();
               }
               scene.setFrameCallback(null);
               active = true;
               listener.onFinished(finish);
               listener = null;
            }
         }

         break;
      }

      // This runs in every state; on the finishing frame it writes the zeroed values, which puts
      // the root back at the origin with no rotation.
      scene.getSceneRoot().setTranslation(positions[0], positions[1], positions[2]);
      scene.getSceneRoot().setRotation(offsets[0], offsets[1], offsets[2]);
   }

   public final void start(MotionListener l) {
      finishRequested.set(false);
      listener = l;
      // state is set before the callback is registered, so the first frame already sees transport.
      state.set(STATE_TRANSPORT);
      scene.setFrameCallback(this);
   }

   public final void init(MenuRenderer s) {
      scene = s;

      for (int i = 0; i < 3; i++) {
         springs[i] = new PidController();
         offsetSprings[i] = new PidController();
      }

      for (int i = 0; i < 3; i++) {
         springs[i].init();
         offsetSprings[i].init();
      }
   }

   @Override
   public final boolean onScale(TouchGestureDetector d) {

      float scale = d.getScale();

      // previous zoom
      float z = targets[2];

      // remap to 4 and scale
      z -= 4;
      // The zoom is scaled about depth 4: with target -1 and scale 2 it goes -5, then -2.5, then
      // 1.5, and is then clamped to [-8, 2].
      z = z * 1 / scale;
      z += 4;

      // clip to range
      z = Math.max(-8, z);
      z = Math.min(2, z);

      targets[2] = z;

      float rotation = d.getRotation();
      // Rotation adds up across pinch events rather than replacing the target.
      offsetTargets[2] += rotation;

      return true;
   }

   @Override
   public final boolean onScaleEnd() {
      // Small leftover rotations under 3 snap back to zero when the pinch ends.
      if (Math.abs(offsetTargets[2]) < 3)
         offsetTargets[2] = 0;
      return true;
   }

   @Override
   public final boolean onDrag(TouchGestureDetector d) {
      // Drag deltas are divided by 130 to get scene units, and y is subtracted so screen and scene
      // y run opposite.
      targets[0] += d.getDragDeltaX() / 130;
      targets[1] -= d.getDragDeltaY() / 130;
      return true;
   }

   @Override
   public final boolean onDragStart() {
      // Dragging stops the random wandering and levels the x and y rotation targets.
      active = false;
      offsetTargets[0] = 0;
      offsetTargets[1] = 0;
      return true;
   }
}
