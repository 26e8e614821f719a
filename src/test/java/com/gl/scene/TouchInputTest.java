/*
 * Checks the com.gl.scene touch path from MotionEvent down to the button callbacks. TouchHandler
 * hit-tests each event against its registered buttons. A hit button is shown pressed through
 * onActivate and onDeactivate, and clicks reach the PickListener as onPickDown and onPickUp. The
 * tests also drive AbstractButton's toggle and disabled rules and RadioButtonGroup selection
 * directly, and feed one- and two-pointer events to TouchGestureDetector. The shared events list
 * records listener calls in order, and the assertions compare the whole sequence.
 */
package com.gl.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchInputTest {
	/**
	 * Every PickListener call appends "down" or "up". JUnit builds a new instance for each test
	 * method, so the list starts empty in every test and the expected strings count from the first
	 * gesture.
	 */
	private final List<String> events = new ArrayList<String>();

	/** A button whose hit test the test decides. */
	private final class TestButton extends AbstractButton {
		/**
		 * The value intersects returns, so a test moves the finger on or off the button by
		 * flipping this flag rather than by geometry.
		 */
		boolean hit = true;
		/**
		 * Set by onActivate and cleared by onDeactivate, so it shows whether the handler currently
		 * displays the button as pressed.
		 */
		boolean shownPressed = false;

		TestButton(PickListener listener) {
			super(listener);
		}
		public void setHighlighted(boolean enable) {
		}
		public float getWidth() {
			return 1;
		}
		public float getHeight() {
			return 1;
		}
		public void onActivate() {
			shownPressed = true;
		}
		public void onDeactivate() {
			shownPressed = false;
		}
		/**
		 * Ignores the ray and the point entirely; only the hit flag decides.
		 */
		@Override
		public boolean intersects(PickRay ray, float x, float y, float z) {
			return hit;
		}
	}

	private final PickListener listener = new PickListener() {
		public void onPickDown(AbstractButton button) {
			events.add("down");
		}
		public void onPickUp(AbstractButton button) {
			events.add("up");
		}
	};

	/**
	 * A single-pointer event at (x, 100) with zero down and event times and no meta state, so only
	 * the action and x vary between calls.
	 */
	private static MotionEvent touch(int action, float x) {
		return MotionEvent.obtain(0, 0, action, x, 100, 0);
	}

	@Test
	public void aPressMovedOffTheButtonIsNoClick() {
		// The handler needs a real SceneRenderer built on the Robolectric application context,
		// even though the test button does its own hit test.
		TouchHandler handler = new TouchHandler(new SceneRenderer(RuntimeEnvironment.getApplication(), new FontHeader(), false));
		TestButton button = new TestButton(listener);
		handler.register(button);
		// onTouchEvent returns true because the registered button reports a hit.
		assertTrue(handler.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10)));
		assertTrue(button.shownPressed);
		// With the hit cleared, the move no longer lands on the button, so the handler deactivates
		// it and the following up reports nothing.
		button.hit = false;
		handler.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
		assertFalse(button.shownPressed);
		handler.onTouchEvent(touch(MotionEvent.ACTION_UP, 300));
		// Only the press reached the listener, so sliding off the button cancels the click.
		assertEquals("[down]", events.toString());

		button.hit = true;
		handler.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		handler.onTouchEvent(touch(MotionEvent.ACTION_UP, 10));
		// A down and up both on the button adds a down followed by an up, which is the click.
		assertEquals("[down, down, up]", events.toString());

		// a gesture the system cancels lets go of the button, and no click follows
		handler.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		handler.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 10));
		assertFalse(button.shownPressed);
		handler.onTouchEvent(touch(MotionEvent.ACTION_UP, 10));
		// The up after the cancel adds no event, so the list gains only the press.
		assertEquals("[down, down, up, down]", events.toString());
		handler.unregister(button);
		// With no button registered, nothing is hit and the handler returns false.
		assertFalse(handler.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10)));
	}

	@Test
	public void togglesFlipOnClickAndDisabledButtonsIgnoreInput() {
		TestButton toggle = new TestButton(listener);
		// After makeToggle, release(true) flips the selection and reports an up. release(false)
		// leaves the selection and reports nothing. A second release(true) flips it back even
		// without a new activate.
		toggle.makeToggle();
		toggle.activate();
		toggle.release(true);
		assertTrue(toggle.isSelected());
		toggle.activate();
		toggle.release(false);
		assertTrue(toggle.isSelected());
		toggle.release(true);
		assertFalse(toggle.isSelected());
		assertEquals("[up, up]", events.toString());

		// A disabled button neither changes its selection nor reports, so the event count stays at
		// the two ups from before.
		toggle.setDisabled(true);
		toggle.activate();
		toggle.release(true);
		assertFalse(toggle.isSelected());
		assertEquals(2, events.size());
	}

	@Test
	public void aRadioGroupReportsTheIndexAndLeavesOnlyThatButtonDisabled() {
		// A one-element array so the anonymous listener can write the reported index back to the
		// test.
		final int[] selected = { -1 };
		RadioButtonGroup group = new RadioButtonGroup(new TextureCache(), null, Orientation.VERTICAL, new SelectionListener() {
			public void onSelected(RadioButtonGroup sender, int index) {
				selected[0] = index;
			}
		});
		// The buttons have no PickListener of their own, so only the group's SelectionListener is
		// observed.
		TestButton two = new TestButton(null), four = new TestButton(null), auto = new TestButton(null);
		// The second argument is the index reported on selection. The gap between 1 and 3 shows
		// that the reported value is this given index, not the button's position in the group.
		group.addButton(two, 0);
		group.addButton(four, 1);
		group.addButton(auto, 3);
		// Selects four up front, so the later taps start from a state where four is the chosen
		// one.
		group.selectIndex(1);
		auto.activate();
		auto.release(true);
		assertEquals(3, selected[0]);
		// the chosen one is disabled, so touching it again changes nothing
		selected[0] = -1;
		auto.activate();
		auto.release(true);
		assertEquals(-1, selected[0]);
		// Choosing auto released four, so four reacts again and reports its index 1.
		four.activate();
		four.release(true);
		assertEquals(1, selected[0]);
	}

	@Test
	public void dragAndPinchReachTheGestureListener() {
		final List<String> gestures = new ArrayList<String>();
		TouchGestureDetector detector = new TouchGestureDetector(new GestureListener() {
			public boolean onDragStart() {
				gestures.add("start");
				return true;
			}
			public boolean onDrag(TouchGestureDetector d) {
				gestures.add("drag " + d.getDragDeltaX() + "," + d.getDragDeltaY());
				return true;
			}
			public boolean onScale(TouchGestureDetector d) {
				gestures.add("scale " + d.getScale() + " " + Math.round(d.getRotation()));
				return true;
			}
			public boolean onScaleEnd() {
				gestures.add("end");
				return true;
			}
		});
		// A single pointer moves from (100, 100) to (130, 90), giving drag deltas of 30 and -10.
		detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 90, 0));
		// Pointer index 1 is shifted into the action bits, so the second pointer goes down at x =
		// 200, 100 px from the first.
		detector.onTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
		// The second pointer moves to x = 300, so the distance grows from 100 to 200 and the scale
		// is 2.0. Both pointers stay on y = 100, so the angle and the rounded rotation stay 0.
		detector.onTouchEvent(twoPointers(MotionEvent.ACTION_MOVE, 300));
		// Lifting the second pointer ends scaling. With one finger still down, a new drag starts,
		// which is the trailing "start".
		detector.onTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300));
		assertEquals("[start, drag 30.0,-10.0, scale 2.0 0, end, start]", gestures.toString());
	}

	/** Two pointers on one horizontal line, the second at x. */
	private static MotionEvent twoPointers(int action, float x) {
		// Pointer ids 0 and 1 match their indices. The first pointer stays at x = 100 and both sit
		// on y = 100.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? 100 : x;
			coords[i].y = 100;
		}
		// Builds the event with a pointer count of 2, x and y precision of 1, and zero for the
		// remaining fields.
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
