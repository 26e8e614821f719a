/*
 * Opens the main PianoNoteCoach activity from the splash, then finishes the splash so Back won't
 * return to it.
 */
package com.sollerix.Splash;

import android.content.Intent;

import com.sollerix.PianoNoteCoach.PianoNoteCoach;

final class LaunchTask implements Runnable {

   final Splash splash;

   LaunchTask(Splash splash) {
      this.splash = splash;
   }

   @Override
   public final void run() {
      Intent intent = new Intent(splash, PianoNoteCoach.class);
      splash.startActivity(intent);
      splash.finish();
   }
}
