/*
 * Runs a note-practice lesson and its switch to score playback. startStage builds a
 * PracticeController and starts a 100 ms Timer whose onTick feeds elapsed time to the stage and
 * slides the keyboard to the stage's position, while onTouch turns touched keys into stage updates
 * and synth notes. Once the stage finishes and the timeout passes, onTick swaps the sheet for the
 * note panel and its buttons and starts the player. Then the playback listener's onFinished posts
 * a message, and handleMessage swaps back. Most public methods synchronize on this object, the
 * note callbacks on the lock field.
 */
package com.sollerix.PianoNoteCoach;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.lorlenor.keyboard.KeyFactory;
import com.lorlenor.keyboard.KeyState;
import com.lorlenor.keyboard.Keyboard;
import com.lorlenor.keyboard.TouchTracker;
import com.a.notation.SystemLayout;
import com.a.playback.MidiSynth;
import com.a.playback.PlaybackCallback;
import com.a.playback.PlaybackListener;
import com.a.playback.ScorePlayer;
import com.gl.scene.AbstractButton;
import com.gl.scene.PickListener;
import com.gl.scene.PlaneButton;
import com.gl.scene.QualityPlane;
import com.gl.scene.SimplePlane;
import com.gl.scene.TouchHandler;
import com.a.timer.TickListener;
import com.a.timer.TimerTaskAdapter;
import com.sollerix.menu.MenuRenderer;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class LessonScreen implements Handler.Callback, PickListener, PlaybackListener, TickListener,
		MotionListener {
	boolean active = false;

	private MenuRenderer scene = null;

	/**
	 * Separate from the object monitor: onReset, onNoteOn, onNoteOff and onSustain take only this
	 * lock around the keyboard and synth, so they do not wait for the monitor held by onTick and
	 * the other synchronized methods.
	 */
	private Object lock = new Object();

	private QualityPlane background = null;

	private SystemLayout sheet = null;

	private Keyboard keyboard = null;

	/**
	 * Index 0 holds the keyboard used when autoOctave is false, index 1 the one used when it is
	 * true. Each is built on first use and kept, so key states survive switching between them.
	 */
	private Keyboard[] keyboards = new Keyboard[2];

	private boolean autoOctave = false;

	private KeyFactory keyFactory = null;

	private NotePanel notePanel = null;

	private PlaneButton nextButton = null;

	private PlaneButton backButton = null;

	private LessonStage stage = null;

	/**
	 * Ticks since startStage; at 100 ms per tick, onTick passes stageTicks / 10 to the stage as
	 * seconds, so 25 ticks give 2.5. resumeLesson keeps the count.
	 */
	private int stageTicks = 0;

	private Timer ticker = null;

	private TimerTask tickTask = null;

	private NoteMotion motion = null;

	/**
	 * Seconds left before a finished stage hands over to playback. onTick subtracts 0.1 per tick;
	 * setTransition, onTouch with keys held and handleMessage reload it from the timeout setting.
	 */
	private float transitionTime;

	/**
	 * True while the stage reports finished; only then can onTick's countdown reach the playback
	 * switch.
	 */
	private boolean transitionActive = false;

	private ScorePlayer player = null;

	private TouchHandler touchHandler;

	private TouchTracker touchTracker = null;

	/**
	 * Last position passed to positionKeyboard; set to 0 on each keyboard switch, so the next
	 * non-zero position always moves the keyboard.
	 */
	private int lastPosition = 0;

	/**
	 * True from startStage or resumeLesson until stopLesson; onTouch ignores key changes while
	 * false, and refreshLesson restarts ticks only while true.
	 */
	private boolean lessonRunning = false;

	private MidiSynth audio;

	/**
	 * Bound to the looper of the thread running the constructor; onFinished posts through it so
	 * that handleMessage runs on that thread instead of the caller's.
	 */
	private Handler handler;

	/**
	 * Builds the scene in dependency order: the keyboard comes first, because the background,
	 * sheet plane, sheet layout, note panel and buttons are all placed from its translation and
	 * lid. Besides the keyboard, only the sheet plane, sheet and note panel are added to the scene
	 * here; the buttons and background wait for onTick's switch to playback, and the handler is
	 * created last.
	 */
	public LessonScreen(MenuRenderer scene, TouchHandler touchHandler, MidiSynth audio, boolean autoOctave) {
		this.handler = null;
		this.scene = scene;
		this.touchHandler = touchHandler;
		this.audio = audio;
		this.touchTracker = new TouchTracker(this.scene);
		this.autoOctave = autoOctave;
		this.keyFactory = new KeyFactory(this.scene.getTextureCache(), this.scene.getFontManager());
		this.selectKeyboard(this.autoOctave, true);
		this.background = new QualityPlane();
		// Two units behind the keyboard in Z, so it sits behind it when onTick inserts it at node
		// index 0.
		this.background.setTranslation(0, 0, this.keyboard.getTranslationZ() - 2);
		this.background.setColor(1, 1, 1, 1);
		this.background.setTexture(this.scene.getTextureCache().getTextureId("Background"), false, false);
		SimplePlane sheetPlane = this.scene.getSpriteBuilder().createSpriteSized("Sheet",
				this.keyboard.getLid().getSizeY() * 0.9f, 6.2f);
		// Centres the sheet plane on the lid in Y and offsets it 0.01 beyond half the lid's depth;
		// the sheet layout and note panel then stack at +0.02 and +0.03 on top of it.
		sheetPlane.setTranslation(0, this.keyboard.getTranslationY() + this.keyboard.getLid().getTranslationY(), this.keyboard.getTranslationZ() + this.keyboard.getLid().getTranslationZ() + this.keyboard.getLid().getSizeZ() / 2 + 0.01f);
		float curveHeight = CurveMath.slopeAt(this.scene, sheetPlane.getTranslationZ());
		// The width is 90 percent of the sheet plane's; the second size is the plane's height
		// divided by 5.5, so a height of 5.5 gives 1.0.
		this.sheet = new SystemLayout(sheetPlane.getWidth() * 0.9f, sheetPlane.getHeight() / 5.5f, curveHeight, this.scene.getSpriteBuilder(), this.scene.getFontManager());
		this.sheet.setTranslation(0, sheetPlane.getTranslationY(), sheetPlane.getTranslationZ() + 0.02f);
		this.sheet.setVisible(false);
		this.notePanel = new NotePanel(this.scene.getFontManager(), this.scene.getFrustum(), sheetPlane.getWidth(),
				sheetPlane.getHeight());
		this.notePanel.setTranslation(0, sheetPlane.getTranslationY(), sheetPlane.getTranslationZ() + 0.03f);
		this.notePanel.setVisible(false);
		// The next and back buttons are built here. They are registered with the touch handler and
		// added to the scene only when onTick switches to playback, and handleMessage removes them
		// again.
		this.nextButton = new PlaneButton(0.5f, 2, "", this, this.scene.getTextureCache(), this.scene.getFontManager());
		this.nextButton.setTextures(this.scene.getTextureCache().getTextureId("PlaneButtonAlt"), this.scene.getTextureCache().getTextureId("PlaneButtonAltPressed"));
		this.nextButton.createShadow(this.scene.getTextureCache().getTextureId("NextIcon"));
		// Bottom-right of the note panel: the right edge minus width / 1.3 and the bottom edge
		// plus height / 1.2. backButton mirrors this on the left edge.
		this.nextButton.setTranslation(this.notePanel.getTranslationX() + this.notePanel.getWidth() / 2 - this.nextButton.getWidth() / 1.3f, this.notePanel.getTranslationY() - this.notePanel.getHeight() / 2 + this.nextButton.getHeight() / 1.2f, this.notePanel.getTranslationZ());
		this.backButton = new PlaneButton(0.5f, 2, "", this, this.scene.getTextureCache(), this.scene.getFontManager());
		this.backButton.setTextures(this.scene.getTextureCache().getTextureId("PlaneButtonAlt"), this.scene.getTextureCache().getTextureId("PlaneButtonAltPressed"));
		this.backButton.createShadow(this.scene.getTextureCache().getTextureId("BackIcon"));
		this.backButton.setTranslation(this.notePanel.getTranslationX() - this.notePanel.getWidth() / 2 + this.backButton.getWidth() / 1.3f, this.notePanel.getTranslationY() - this.notePanel.getHeight() / 2 + this.backButton.getHeight() / 1.2f, this.notePanel.getTranslationZ());
		this.scene.addNode(sheetPlane);
		this.scene.addNode(this.sheet);
		this.scene.addNode(this.notePanel);
		// A no-op stage lets stopLesson and onTick call stage methods before any lesson has
		// started.
		this.stage = new NoOpLessonStage();
		this.lessonRunning = false;
		this.handler = new Handler(this);
	}

	private void positionKeyboard(int position, boolean autoOctave) {
		// Moves the keyboard only when the position changes. Each step is one white key plus the
		// pick tolerance. With autoOctave true, position 16 shifts the keyboard two steps right of
		// where position 18 would put it.
		if (position != this.lastPosition) {
			this.lastPosition = position;
			if (autoOctave) {
				this.keyboard.setTranslationX(-(this.keyboard.getTotalWidth() / 2) + 0.35f + (18 - position)
						* (this.keyboard.getWhiteKeyWidth() + this.keyboard.getPickTolerance()));
			} else {
				// Without autoOctave the reference is position 9 with a 0.7 margin. Position 9
				// leaves the keyboard at minus half its width plus 0.7, and position 7 moves it
				// two steps right of that.
				this.keyboard.setTranslationX(-(this.keyboard.getTotalWidth() / 2) + 0.7f + (9 - position)
						* (this.keyboard.getWhiteKeyWidth() + this.keyboard.getPickTolerance()));
			}
		}
	}

	/**
	 * Makes the keyboard for the requested mode the visible one, and does nothing if it is already
	 * current. Each mode's keyboard is built on first request, with spacing 0.44 for autoOctave
	 * and 0.22 otherwise. It takes the old keyboard's slot in the scene's node list and becomes
	 * the touch tracker's target. showFocus also slides it to its default position, 16 or 9;
	 * without it, the keyboard keeps its stored X until the next positionKeyboard call.
	 */
	private void selectKeyboard(boolean autoOctave, boolean showFocus) {
		if (!((autoOctave && (this.keyboard != null) && (this.keyboard == this.keyboards[1])) || (!autoOctave && (this.keyboard != null) && (this.keyboard == this.keyboards[0])))) {
			// Resetting lastPosition makes the next positionKeyboard call move the keyboard.
			this.lastPosition = 0;
			float spacing = 0;
			if (autoOctave)
				spacing = 0.44f;
			else
				spacing = 0.22f;
			// Keep the old keyboard's index so the replacement draws in the same order relative to
			// the other nodes.
			int nodeNumber = this.scene.indexOfNode(this.keyboard);
			this.scene.removeNode(this.keyboard);
			if (autoOctave) {
				if (this.keyboards[1] == null)
					this.keyboards[1] = new Keyboard(this.keyFactory, spacing,
							this.scene.getTextureCache().getTextureId("Logo"));
				this.keyboard = this.keyboards[1];
				// X is kept, since positionKeyboard owns it; Y, Z and rotation are reset.
				this.keyboard.setTranslation(this.keyboard.getTranslationX(), -0.35f, -6.2f);
				this.keyboard.setRotation(0, 0, 0);
				if (showFocus)
					this.positionKeyboard(16, autoOctave);
			} else {
				if (this.keyboards[0] == null)
					this.keyboards[0] = new Keyboard(this.keyFactory, spacing,
							this.scene.getTextureCache().getTextureId("Logo"));
				this.keyboard = this.keyboards[0];
				this.keyboard.setTranslation(this.keyboard.getTranslationX(), -0.35f, -6.2f);
				this.keyboard.setRotation(0, 0, 0);
				if (showFocus)
					this.positionKeyboard(9, autoOctave);
			}
			if (nodeNumber == -1)	// position not found
				this.scene.addNode(this.keyboard);
			else
				this.scene.insertNode(this.keyboard, nodeNumber);
			this.touchTracker.setKeyboard(this.keyboard);
		}
	}

	/**
	 * Replaces any running Timer with a new one that fires every given number of milliseconds,
	 * after a first delay of the same length; zero or a negative value only cancels. onTick runs
	 * on the Timer's own thread, which is why it and the methods that touch the same state are
	 * synchronized.
	 */
	private void scheduleTicks(int milliseconds) {
		if (this.ticker != null)
			this.ticker.cancel();
		if (milliseconds > 0) {
			this.ticker = new Timer();
			this.tickTask = new TimerTaskAdapter(this);
			this.ticker.schedule(this.tickTask, milliseconds, milliseconds);
		}
	}
	
	/**
	 * Playback callbacks run on whatever thread calls them and guard the keyboard and synth with
	 * the lock field; onReset also clears sustain.
	 */
	@Override
	public final void onReset() {
		synchronized (this.lock) {
			this.scene.lockRender();
			this.keyboard.resetKeys();
			this.scene.unlockRender();
			this.audio.setSustain(0);
		}
	}

	@Override
	public final void onNoteOff(int note) {
		synchronized (this.lock) {
			this.keyboard.getKey(note).setPressed(false);
			this.audio.releaseKey(note);
		}
	}

	@Override
	public final void onNoteOn(int note, int velocity) {
		synchronized (this.lock) {
			// Sound first, then the pressed highlight; onNoteOff releases them in the opposite
			// order.
			this.audio.noteOn(note, velocity);
			this.keyboard.getKey(note).setPressed(true);
		}
	}

	/**
	 * Acts only on a change. Moving to true loads the timeout, so the true passed on each tick
	 * keeps the countdown running instead of restarting it; moving to false only clears the flag.
	 */
	private void setTransition(boolean allowTransition) {
		if (this.transitionActive != allowTransition) {
			if (allowTransition)
				this.transitionTime = SettingsHolder.settings.getTimeoutSeconds();
			this.transitionActive = allowTransition;
		}
	}

	/**
	 * Must run before startStage, stopLesson or any tick, since those call motion methods and
	 * stopLesson calls stopImmediately unconditionally.
	 */
	public final void setMotion(NoteMotion motion) {
		this.motion = motion;
		this.motion.init(this.scene);
	}

	public final void setPlayer(ScorePlayer player) {
		this.player = player;
	}

	/**
	 * Stops any current lesson and disposes its stage. It then switches to the keyboard for the
	 * requested octave mode at its default position with all key states cleared, builds a
	 * PracticeController from the settings, and restarts the 100 ms ticks from zero.
	 */
	public final synchronized void startStage(PianoSettings settings) {
		this.stopLesson(true);
		this.autoOctave = settings.autoOctave;
		// The lesson renders at 15 fps; onTick sets -1 during playback and handleMessage restores
		// 15.
		this.scene.setTargetFps(15);
		this.scene.lockRender();
		this.selectKeyboard(this.autoOctave, true);
		this.keyboard.setStates(KeyState.None);
		this.stage = new PracticeController(this.keyboard, this.sheet, this.scene, this, settings.noteIndex,
				settings.lowNote, settings.highNote, settings.rangeSize, settings.randomRange, settings.clef,
				settings.autoOctave);
		this.scene.unlockRender();
		this.stageTicks = 0;
		this.scheduleTicks(100);
		this.lessonRunning = true;
	}

	/**
	 * With showPlanes true, the stage is disposed under the render lock and a no-op stage takes
	 * its place. With false, the stage is kept so resumeLesson can carry on with the same stage
	 * and tick count. Either way the transition is cleared, motion stops at once and ticks are
	 * cancelled.
	 */
	public final synchronized void stopLesson(boolean showPlanes) {
		if (showPlanes) {
			this.scene.lockRender();
			this.stage.dispose();
			this.scene.unlockRender();
			this.stage = new NoOpLessonStage();
		}
		this.setTransition(false);
		this.motion.stopImmediately();
		this.scheduleTicks(-1);
		this.lessonRunning = false;
	}

	public final synchronized boolean onTouch(MotionEvent event) {
		// Keys count only while a lesson runs and no motion is playing; the tracker still receives
		// every event together with this flag.
		boolean tracker = this.lessonRunning && ((this.motion == null) || !this.motion.isRunning());
		this.touchTracker.onTouchEvent(event, tracker);
		if (tracker) {
			Map<Integer, Integer> currentKeys = this.touchTracker.getCurrentKeys();
			Map<Integer, Integer> previousKeys = this.touchTracker.getPreviousKeys();
			// Released keys come first: each updates the stage, rechecks whether it is finished,
			// then silences the note. The second argument is true when getReleasedPointer is not
			// -1.
			for (Map.Entry<Integer, Integer> entry : previousKeys.entrySet()) {
				int key = entry.getKey();
				if (!currentKeys.containsKey(key)) {
					this.scene.lockRender();
					this.stage.setKeyState(key, this.touchTracker.getReleasedPointer() != -1);
					this.scene.unlockRender();
					this.setTransition(this.stage.isFinished());
					this.onNoteOff(key);
				}
			}
			// New keys: each resets the stage, rechecks whether it is finished, then sounds the
			// note with the velocity stored in the map.
			for (Map.Entry<Integer, Integer> entry : currentKeys.entrySet()) {
				int key = entry.getKey();
				if (!previousKeys.containsKey(key)) {
					this.scene.lockRender();
					this.stage.reset();
					this.scene.unlockRender();
					this.setTransition(this.stage.isFinished());
					this.onNoteOn(key, entry.getValue());
				}
			}
			// Any held key restarts the countdown, so playback begins only after a full timeout
			// has passed since the last touch event with a key down.
			if (!currentKeys.isEmpty())
				this.transitionTime = SettingsHolder.settings.getTimeoutSeconds();
		}
		return true;
	}

	/**
	 * Restarts ticks without resetting stageTicks or the stage, continuing what stopLesson(false)
	 * paused.
	 */
	public final synchronized void resumeLesson() {
		this.scheduleTicks(100);
		this.lessonRunning = true;
	}

	/**
	 * Only reachable during playback, when onTick has registered both buttons with the touch
	 * handler.
	 */
	@Override
	public final synchronized void onPickDown(AbstractButton button) {
		if (button == this.nextButton)
			this.player.reset();
		else if (button == this.backButton)
			this.motion.stop();
	}

	@Override
	public final synchronized void onPickUp(AbstractButton button) {
	}
	
	@Override
	public final synchronized void onTick() {
		// A tick is 0.1 seconds of countdown. The value also falls while no transition is pending,
		// and setTransition reloads it whenever the stage newly finishes.
		this.transitionTime -= 0.1f;
		// The lesson keeps running while there is no motion, the stage is not finished, or time
		// remains. With a 3-second timeout, the switch comes about 30 ticks after the stage
		// finishes if no key is touched meanwhile.
		if ((this.motion == null) || !this.transitionActive || (this.transitionTime >= 0)) {
			this.stageTicks++;
			this.scene.lockRender();
			this.stage.setProgress(this.stageTicks * 100.0f / 1000);
			this.setTransition(this.stage.isFinished());
			// Runs every tick, but positionKeyboard moves the keyboard only when the stage's
			// position changes.
			this.positionKeyboard(this.stage.getPosition(), this.autoOctave);
			this.scene.unlockRender();
		} else if (this.ticker != null) {
			this.scheduleTicks(-1);
			this.scene.lockRender();
			this.sheet.setVisible(false);
			this.scene.removeNode(this.sheet);
			this.notePanel.setVisible(true);
			this.touchHandler.register(this.nextButton);
			this.touchHandler.register(this.backButton);
			this.scene.addNode(this.nextButton);
			this.scene.addNode(this.backButton);
			this.scene.insertNode(this.background, 0);
			// Save the lesson keyboard's key states before switching to the non-autoOctave
			// keyboard; handleMessage switches back and restores them.
			this.keyboard.saveKeyStates();
			this.selectKeyboard(false, true);
			this.keyboard.resetKeys();
			this.scene.setRenderOpaque(false);
			this.scene.setAdaptiveFpsThreshold(25);
			this.scene.setTargetFps(-1);
			this.scene.unlockRender();
			// Motion and player start only after the render lock is released.
			this.motion.start(this);
			this.player.shuffle();
			this.player.stopAfterCurrent();
			this.player.playNext();
		}
	}
	
	/**
	 * Cancels ticks only; lessonRunning stays as it was, so refreshLesson can restart them.
	 */
	public final synchronized void stopTicks() {
		this.scheduleTicks(-1);
	}

	public final PlaybackCallback getNotePanel() {
		return this.notePanel;
	}

	/**
	 * Called on resume. It restarts ticks when a lesson was running and the player has no next
	 * event, and rebuilds the note panel's framebuffers when the player does have one.
	 */
	public final synchronized void refreshLesson() {
		if (this.lessonRunning && !this.player.hasNextEvent())
			this.scheduleTicks(100);
		if (this.player.hasNextEvent())
			this.notePanel.initFramebuffers();
	}

	/**
	 * May run off the handler's thread, so it only posts 2 for finished or 1 otherwise;
	 * handleMessage does the scene work.
	 */
	@Override
	public final void onFinished(boolean finished) {
		this.handler.sendEmptyMessage(finished ? 2 : 1);
	}

	@Override
	public final void onSustain(int value) {
		synchronized (this.lock) {
			this.audio.setSustain(value);
		}
	}

	/**
	 * Undoes onTick's switch to playback. It stops the player, returns to the lesson keyboard and
	 * restores its saved key states, and restores opaque rendering at 15 fps. It also puts the
	 * sheet back in place of the note panel, buttons and background. Ticks restart only when the
	 * value received is 1.
	 */
	@Override
	public final synchronized boolean handleMessage(Message message) {
		// Sent by onFinished: 2 when finished, 1 otherwise
		if ((message.what == 2) || (message.what == 1)) {
			boolean finished = (message.what == 2);
			this.scene.lockRender();
			this.player.stop();
			// No default position here; if the keyboard does change, lastPosition becomes 0 and
			// the next tick moves it to the stage's position.
			this.selectKeyboard(this.autoOctave, false);
			this.keyboard.restoreKeyStates();
			this.scene.setRenderOpaque(true); 
			this.scene.setAdaptiveFpsThreshold(-1);
			this.scene.setTargetFps(15);
			if (!finished)
				this.scheduleTicks(100);
			// Only a real stage shows the sheet; after stopLesson(true) the no-op stage leaves it
			// hidden.
			if (!(this.stage instanceof NoOpLessonStage))
				this.sheet.setVisible(true);
			this.touchHandler.unregister(this.nextButton);
			this.touchHandler.unregister(this.backButton);
			this.scene.removeNode(this.nextButton);
			this.scene.removeNode(this.backButton);
			this.scene.removeNode(this.background);
			// Reinsert the sheet at the note panel's index so it sits just before the panel in the
			// node list, as the constructor left them.
			this.scene.insertNode(this.sheet, this.scene.indexOfNode(this.notePanel));
			this.notePanel.setVisible(false);
			this.scene.unlockRender();
			// Reloading the countdown makes a stage that is still finished wait a full timeout
			// before playback starts again.
			this.transitionTime = SettingsHolder.settings.getTimeoutSeconds();
		}
		return true;
	}
}
