/*
 * Activity that hosts the GL surface, the menu and the lesson. onCreate sets up a full-screen
 * GLSurfaceView with a MenuRenderer, reads the font header and registers the textures; the first
 * onSurfaceChanged then posts message 1000, which builds the main menu and synth. Message 1 hides
 * the menu and starts a stage. On first use it also builds the lesson screen, score player and
 * note motion, and hands six bundled MIDI resources to a background conversion thread. Message 2
 * resumes the lesson. Touches go to the touch handler first, then to the motion's gesture detector
 * or the lesson screen.
 */
package com.sollerix.PianoNoteCoach;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.a.playback.MidiConversionThread;
import com.a.playback.MidiFileEntry;
import com.a.playback.MidiSynth;
import com.a.playback.ScorePlayer;
import com.gl.scene.FontHeader;
import com.gl.scene.SurfaceListener;
import com.gl.scene.TouchGestureDetector;
import com.gl.scene.TouchHandler;
import com.sollerix.menu.MenuRenderer;

import java.io.IOException;
import java.io.InputStream;

public class PianoNoteCoach extends Activity implements Handler.Callback, SurfaceListener {
	private static final boolean DEBUG = false;

	private Handler messageHandler = null;

	private MainMenu mainMenu = null;

	private TouchHandler touchController = null;

	/**
	 * Set in onCreate only when DEBUG is on, to print the startup time once message 1000 is
	 * handled.
	 */
	private long startTime = 0;

	/**
	 * Makes onSurfaceChanged post the startup message once, however often the surface changes.
	 */
	private boolean startupRequested = false;

	private MenuRenderer graphics = null;

	private GLSurfaceView surfaceView = null;

	private LessonScreen lessonScreen = null;

	private ScorePlayer player = null;

	private MidiSynth audioEngine = null;

	private NoteMotion motion = null;

	private TouchGestureDetector motionTouchController = null;

	/**
	 * Reads the stream to its end in chunks of up to 4096 bytes and returns exactly the bytes
	 * read. An empty stream gives a zero-length array. The stream is closed at its end.
	 */
	private static byte[] readFully(InputStream in) throws IOException {
		byte[] buffer = new byte[4096];
		int bytesRead = 0;
		while (true) {
			// Reads into the free tail of the buffer, up to 4096 bytes; the growth check below
			// keeps at least that much room after bytesRead.
			int available = in.read(buffer, bytesRead, 4096);
			if (available < 0) {
				in.close();
				return copyOf(buffer, bytesRead);
			}
			// Make room for the next read of up to 4096 bytes
			if ((bytesRead + available + 4096) >= buffer.length) {
				// Doubling once is enough because a read adds at most 4096. After the first full
				// read, 0 + 4096 + 4096 >= 4096 grows the buffer to 8192; after the second, 4096 +
				// 4096 + 4096 >= 8192 grows it to 16384.
				buffer = copyOf(buffer, buffer.length * 2);
			}
			bytesRead += available;
		}
	}

	/**
	 * Returns a new array of newLength holding the first min(newLength, bytes.length) bytes; any
	 * extra tail is zero, as in any new Java array.
	 */
	private static byte[] copyOf(byte[] bytes, int newLength) {
		int originalLength = bytes.length;
		byte[] copy = new byte[newLength];
		System.arraycopy(bytes, 0, copy, 0, (newLength > originalLength ? originalLength : newLength));
		return copy;
	}

	@Override
	public final void onSurfaceChanged() {
		// Posts instead of building directly, so the menu is built in handleMessage on the thread
		// that created messageHandler in onCreate.
		if (!this.startupRequested) {
			this.messageHandler.sendEmptyMessage(1000);
			this.startupRequested = true;
		}
	}

	/**
	 * The null checks build the menu, synth and lesson objects at most once; refreshMenu runs on
	 * every 1000, and each 1 starts a stage.
	 */
	public boolean handleMessage(Message message) {
		if (DEBUG)
			System.out.println("handle message: " + message.what);
		// 1000: startup, 1: start a stage, 2: resume the lesson
		if (message.what == 1000) {
			if (this.mainMenu == null) {
				this.mainMenu = new MainMenu(graphics, touchController, messageHandler, this.getBaseContext());

			}
			this.mainMenu.refreshMenu();
			if (audioEngine == null) {
				audioEngine = new MidiSynth(this);
			}
			if (DEBUG)
				System.out.println("Startup time: " + (SystemClock.elapsedRealtime() - this.startTime));
		} else if (message.what == 1) {
			this.mainMenu.hideMenu();
			if (this.lessonScreen == null) {
				// The lesson screen uses textures such as Background, Logo and Sheet. Until all
				// textures are loaded, the message is posted again and retried on a later pass of
				// the queue.
				if (!this.graphics.allTexturesLoaded()) {
					this.messageHandler.sendEmptyMessage(1);
					return true;
				}
				this.lessonScreen = new LessonScreen(graphics, touchController, audioEngine,
						this.mainMenu.getSettings().autoOctave);
				// The player gets the lesson screen and its note panel. setMotion and setPlayer
				// must run before startStage below, which uses the motion.
				this.player = new ScorePlayer(this.lessonScreen, this.lessonScreen.getNotePanel());

				this.motion = new NoteMotion();
				this.lessonScreen.setMotion(this.motion);
				this.lessonScreen.setPlayer(this.player);
				// Gestures reach the motion through this detector while it runs; see onTouchEvent.
				this.motionTouchController = new TouchGestureDetector(this.motion);

				try {
					Resources resources = this.getResources();
					// Slots are filled out of statement order (0, 2, 1, 3, 4, 5); the array index,
					// not the order here, sets each piece's place.
					final MidiFileEntry[] files = new MidiFileEntry[6];
					files[0] = new MidiFileEntry(readFully(resources.openRawResource(R.raw.gra_ori)), "Enrique Granados",
							"Oriental", "© arranged by Example Arranger  http://www.arranger.example");
					files[2] = new MidiFileEntry(readFully(resources.openRawResource(R.raw.lvb_mo3)), "Ludwig van Beethoven",
							"Moonlight Sonata 3rd Movement", "© arranged by Example Arranger  http://www.arranger.example");
					files[1] = new MidiFileEntry(readFully(resources.openRawResource(R.raw.sin_rus)), "Christian Sinding",
							"Rustle of Spring", "© arranged by Example Arranger  http://www.arranger.example");
					files[3] = new MidiFileEntry(readFully(resources.openRawResource(R.raw.chp_rai)), "Frédéric Chopin",
							"Raindrop", "© arranged by Example Arranger  http://www.arranger.example");
					files[4] = new MidiFileEntry(readFully(resources.openRawResource(R.raw.moz_fac)), "Wolfgang Amadeus Mozart",
							"Sonata Facile 1st Movement", "© arranged by Example Arranger  http://www.arranger.example");
					files[5] = new MidiFileEntry(readFully(resources.openRawResource(R.raw.moz_turc)),
							"Wolfgang Amadeus Mozart", "Turkish March", "© arranged by Example Arranger  http://www.arranger.example");

					// Conversion runs on its own thread at minimum priority, so startStage below
					// does not wait for it.
					MidiConversionThread conv = new MidiConversionThread(files, player);
					conv.setPriority(Thread.MIN_PRIORITY);
					conv.start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			this.lessonScreen.startStage(this.mainMenu.getSettings());
		} else if (message.what == 2) {
			// Resuming keeps the existing stage and tick count, so message 1 must already have
			// built the lesson screen.
			this.mainMenu.hideMenu();
			this.lessonScreen.resumeLesson();
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the window feature is requested before setContentView, the renderer
		// exists before the touch handler and texture registrations that use it, and setRenderer
		// comes before the view is shown.
		super.onCreate(savedInstanceState);
		if (DEBUG) {
			this.startTime = SystemClock.elapsedRealtime();
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Check for OpenGL ES 1.1 support
		boolean gl11Supported = false;
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its high 16 bits and the minor in its low 16,
		// so 0x10001 is 1.1 and 0x20000 (2.0) also passes.
		if (info.reqGlEsVersion >= 0x10001) {
			gl11Supported = true;
		} else
			gl11Supported = false;

		this.surfaceView = new GLSurfaceView(this);
		CoachGlWrapper w = new CoachGlWrapper(this, gl11Supported);
		this.surfaceView.setGLWrapper(w);
		// The default header is kept if the font resource is missing or unreadable.
		FontHeader header = new FontHeader();
		// Read the font header file.
		try {
			InputStream stream = this.getResources().openRawResource(R.raw.calibri);
			header = FontHeader.read(stream);
		} catch (Resources.NotFoundException nex) {
			nex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.graphics = new MenuRenderer(this.getBaseContext(), header, gl11Supported);
		this.graphics.addSurfaceListener(this);
		// Created before setRenderer, so it already exists when the renderer reports its first
		// surface change.
		this.messageHandler = new Handler(this);
		touchController = new TouchHandler(this.graphics);

		this.surfaceView.setRenderer(graphics);
		this.surfaceView.setKeepScreenOn(true);
		this.setContentView(this.surfaceView);

		this.graphics.registerTexture("Font", R.drawable.calibri);
		this.graphics.registerTexture("MenuGroupsBG", R.drawable.menu_groups_bg);
		this.graphics.registerTexture("PlaneButton", R.drawable.plane_button);
		this.graphics.registerTexture("PlaneButtonPressed", R.drawable.plane_button_pressed);
		this.graphics.registerTexture("PlaneButton1x1", R.drawable.plane_button_1x1);
		this.graphics.registerTexture("PlaneButtonPressed1x1", R.drawable.plane_button_pressed_1x1);
		this.graphics.registerTexture("ButtonGroupC1", R.drawable.b_group_c1);
		this.graphics.registerTexture("ButtonGroupC2", R.drawable.b_group_c2);
		this.graphics.registerTexture("ButtonGroupC3", R.drawable.b_group_c3);
		this.graphics.registerTexture("ButtonGroupC4", R.drawable.b_group_c4);
		this.graphics.registerTexture("ButtonGroupE1", R.drawable.b_group_e1);
		this.graphics.registerTexture("ButtonGroupE2", R.drawable.b_group_e2);
		this.graphics.registerTexture("ButtonGroupE3", R.drawable.b_group_e3);
		this.graphics.registerTexture("ButtonGroupE4", R.drawable.b_group_e4);
		this.graphics.registerTexture("FontBG", R.drawable.font_bg);
		this.graphics.registerTexture("ButtonGroupBG", R.drawable.button_group_bg);
		this.graphics.registerTexture("BackIcon", R.drawable.back_icon);
		this.graphics.registerTexture("NextIcon", R.drawable.skip_icon);

		// The threshold is the count of textures registered so far, the menu set above. The lesson
		// textures below come after it, and handleMessage waits for allTexturesLoaded before
		// building the lesson screen.
		this.graphics.setThreshold(this.graphics.getPendingTextureCount());

		this.graphics.registerTexture("Logo", R.drawable.logo);
		this.graphics.registerTexture("Background", R.drawable.background);
		this.graphics.registerTexture("TrebleClef", R.drawable.treble);
		this.graphics.registerTexture("BassClef", R.drawable.bass);
		this.graphics.registerTexture("Flat", R.drawable.flat);
		this.graphics.registerTexture("Sharp", R.drawable.sharp);
		this.graphics.registerTexture("Natural", R.drawable.natural);
		this.graphics.registerTexture("NoteHead", R.drawable.note_head);
		this.graphics.registerTexture("Sheet", R.drawable.sheet);
		this.graphics.registerTexture("WhiteKey", R.drawable.whitekey);
		this.graphics.registerTexture("WhiteKeyRight", R.drawable.whitekey_right);
		this.graphics.registerTexture("WhiteKeyLeft", R.drawable.whitekey_left);
		this.graphics.registerTexture("WhiteKeyMiddle", R.drawable.whitekey_middle);
		this.graphics.registerTexture("WhiteKeyMiddleC", R.drawable.whitekey_middle_c);
		this.graphics.registerTexture("WhiteKeyBig", R.drawable.whitekey_big);
		this.graphics.registerTexture("WhiteKeyRightBig", R.drawable.whitekey_right_big);
		this.graphics.registerTexture("WhiteKeyLeftBig", R.drawable.whitekey_left_big);
		this.graphics.registerTexture("WhiteKeyMiddleBig", R.drawable.whitekey_middle_big);
		this.graphics.registerTexture("WhiteKeyMiddleCBig", R.drawable.whitekey_middle_c_big);
		this.graphics.registerTexture("BlackKey", R.drawable.blackkey);
		this.graphics.registerTexture("BlackKeyPressed", R.drawable.blackkey_pressed);
		this.graphics.registerTexture("BlackKeyColor", R.drawable.blackkey_color);
		this.graphics.registerTexture("BlackKeyPressedColor", R.drawable.blackkey_pressed_color);
		this.graphics.registerTexture("Button", R.drawable.button);
		this.graphics.registerTexture("ButtonShadow", R.drawable.button_shadow);
		this.graphics.registerTexture("ButtonshadowPressed", R.drawable.button_shadow_pressed);
		this.graphics.registerTexture("PlaneButtonAlt", R.drawable.plane_button_alt);
		this.graphics.registerTexture("PlaneButtonAltPressed", R.drawable.plane_button_alt_pressed);
		this.graphics.registerTexture("GlowC1", R.drawable.glow_c1);
		this.graphics.registerTexture("GlowC2", R.drawable.glow_c2);
		this.graphics.registerTexture("GlowC3", R.drawable.glow_c3);
		this.graphics.registerTexture("GlowC4", R.drawable.glow_c4);
		this.graphics.registerTexture("GlowE1", R.drawable.glow_e1);
		this.graphics.registerTexture("GlowE2", R.drawable.glow_e2);
		this.graphics.registerTexture("GlowE3", R.drawable.glow_e3);
		this.graphics.registerTexture("GlowE4", R.drawable.glow_e4);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Silences held notes and resets the synth, if startup created one.
		if (this.audioEngine != null) {
			audioEngine.allNotesOff();
			audioEngine.reset();
		}
	}

	/**
	 * Always returns true. The menu key is consumed. Back stops a running motion; otherwise it
	 * goes to the superclass when there is no menu or the menu is visible, and is consumed in
	 * every other case. A consumed key stops the lesson without disposing its stage and refreshes
	 * the menu, from which message 2 can resume it.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 82: menu key, 4: back key
		boolean consume = false;
		if (keyCode == 82)
			consume = true;
		else if (keyCode == 4) {
			if ((this.motion != null) && (this.motion.isRunning())) {
				this.motion.stop();
			} else if ((this.mainMenu == null) || (this.mainMenu.isVisible()))
				super.onKeyUp(keyCode, event);
			else
				consume = true;
		}
		if (consume && (this.mainMenu != null)) {
			if (this.lessonScreen != null)
				this.lessonScreen.stopLesson(false);
			this.mainMenu.refreshMenu();
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Player, synth and ticks stop before the surface pauses; onResume restarts them in
		// roughly the opposite order.
		if (this.player != null)
			this.player.pause();
		if (this.audioEngine != null)
			this.audioEngine.shutdown();
		if (this.lessonScreen != null)
			this.lessonScreen.stopTicks();
		this.graphics.preloadTextures();
		this.surfaceView.onPause();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.surfaceView.onResume();
		if (this.audioEngine != null)
			this.audioEngine.resume();
		if (this.player != null)
			this.player.resume();
		// refreshLesson decides whether ticks restart, since onPause stopped them without clearing
		// lessonRunning.
		if (this.lessonScreen != null)
			this.lessonScreen.refreshLesson();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		// The touch handler, which holds any registered buttons, sees each event first. Unhandled
		// events go to the gesture detector while the motion runs and to the lesson screen
		// otherwise; only before a lesson screen exists is the event reported as unhandled.
		if (!touchController.onTouchEvent(event)) {
			if (this.lessonScreen == null)
				handled = false;
			else if (this.motion.isRunning()) {
				this.motionTouchController.onTouchEvent(event);
			} else
				this.lessonScreen.onTouch(event);
		}
		return handled;
	}
}
