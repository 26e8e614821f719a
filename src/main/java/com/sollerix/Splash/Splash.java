/*
 * Shows nothing of its own; onCreate only schedules the hand-off to LaunchTask.
 */
package com.sollerix.Splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Launcher activity: after a short delay LaunchTask opens PianoNoteCoach and finishes this one.
 */
public final class Splash extends Activity {
   private static final int DELAY_MS = 1000;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A Handler created in onCreate posts to the main thread, so LaunchTask runs there after
      // 1000 ms.
      new Handler().postDelayed(new LaunchTask(this), DELAY_MS);
   }
}
