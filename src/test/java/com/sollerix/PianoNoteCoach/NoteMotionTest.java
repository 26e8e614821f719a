/*
 * Checks NoteMotion's camera drift on a MenuRenderer scene. init binds the motion to the scene,
 * start begins the drift and takes a callback, and onFrame advances it one frame at a time. stop
 * lets the scene root ease back to rest and reports false. stopImmediately ends at the next frame
 * and reports true.
 */
package com.sollerix.PianoNoteCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.gl.scene.FontHeader;
import com.sollerix.menu.MenuRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteMotionTest {
	private final MenuRenderer scene = new MenuRenderer(RuntimeEnvironment.getApplication(), new FontHeader(), false);
	private final NoteMotion motion = new NoteMotion();
	/**
	 * Receives the Boolean the motion hands its completion callback; it stays empty until the
	 * motion ends.
	 */
	private final List<Boolean> finished = new ArrayList<Boolean>();

	/** Frames until the motion reports its end, at most max. */
	private int framesToFinish(int max) {
		// Counts onFrame calls until the callback has fired or max frames have run, so the result
		// is max when the motion never ends.
		int frames = 0;
		while (finished.isEmpty() && frames < max) {
			motion.onFrame();
			frames++;
		}
		return frames;
	}

	/**
	 * One hundred frames of running must move the scene root away from zero Z translation, so the
	 * later checks start from a drifted camera.
	 */
	private void drift() {
		motion.init(scene);
		motion.start(finished::add);
		for (int i = 0; i < 100; i++) {
			motion.onFrame();
		}
		assertTrue(motion.isRunning());
		assertNotEquals(0f, scene.getSceneRoot().getTranslationZ());
	}

	@Test
	public void stopLetsTheCameraSettleBackToRest() {
		drift();
		motion.stop();
		int frames = framesToFinish(1000);
		assertEquals("[false]", finished.toString());
		// Settling must take more than one frame but fewer than 300, and must leave Z translation
		// and Z rotation at exactly 0.
		assertTrue("settled after " + frames + " frames", frames > 1 && frames < 300);
		assertFalse(motion.isRunning());
		assertEquals(0f, scene.getSceneRoot().getTranslationZ(), 0f);
		assertEquals(0f, scene.getSceneRoot().getRotationZ(), 0f);
	}

	@Test
	public void stopImmediatelyEndsAtTheNextFrame() {
		drift();
		motion.stopImmediately();
		// Exactly one frame passes before the callback fires with true, and X translation is
		// already 0.
		assertEquals(1, framesToFinish(1000));
		assertEquals("[true]", finished.toString());
		assertEquals(0f, scene.getSceneRoot().getTranslationX(), 0f);
	}
}
