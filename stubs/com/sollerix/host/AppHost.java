/*
 * Drives the app from the calling thread; start() must run first, as every other method uses what
 * it sets up.
 */
package com.sollerix.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.gl.scene.ExtendedGL;
import com.gl.scene.FontHeader;
import com.gl.scene.SceneRenderer;
import com.gl.scene.TextureCache;
import com.sollerix.PianoNoteCoach.PianoNoteCoach;
import com.sollerix.PianoNoteCoach.R;
import com.sollerix.Splash.Splash;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for Android's host, run under Robolectric: starts Splash, follows it into
 * PianoNoteCoach, does the GL thread's part with the GlDevice stand-in (GLSurfaceView's own
 * thread never runs here), draws frames in real time, and delivers touches, keys and lifecycle
 * steps as a user's device would. screen() prints what the last frame drew.
 */
public final class AppHost {
	/** A text drawn with the font texture: its characters and the centre of its line on the screen. */
	public static final class Text {
		public final StringBuilder chars = new StringBuilder();
		public float x, y;
	}

	public static final int WIDTH = 800, HEIGHT = 480;
	public final AtomicLong audioBytes = new AtomicLong();
	private final ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, data, format) -> audioBytes.addAndGet(data.length);
	public ActivityController<PianoNoteCoach> controller;
	public PianoNoteCoach activity;
	public SceneRenderer renderer;
	private GLSurfaceView.GLWrapper wrapper;
	private GlDevice device;
	private GL10 gl;
	private FontHeader font;
	private long lastFrame;
	private boolean paused = false;
	private final Map<Integer, float[]> pointers = new TreeMap<Integer, float[]>();
	private long downTime;

	public AppHost start() throws Exception {
		ShadowAudioTrack.addAudioDataListener(audio);
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Android starts the next activity itself; here the intent Splash requested is read from
		// its shadow and PianoNoteCoach is built by hand.
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		controller = Robolectric.buildActivity(PianoNoteCoach.class, next).setup();
		activity = controller.get();
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		renderer = (SceneRenderer) field(GLSurfaceView.class, "mRenderer").get(view);
		wrapper = (GLSurfaceView.GLWrapper) field(GLSurfaceView.class, "mGLWrapper").get(view);
		font = FontHeader.read(activity.getResources().openRawResource(R.raw.calibri));
		newSurface();
		return this;
	}

	public void stop() {
		ShadowAudioTrack.removeAudioDataListener(audio);
		controller.pause().stop().destroy();
	}

	/** A new GL surface, as Android gives one at start and after resume. */
	private void newSurface() {
		device = new GlDevice();
		Object gl = wrapper.wrap(device.gl);
		if (gl instanceof ExtendedGL) {
			device.setWrapper((ExtendedGL) gl);
		}
		this.gl = (GL10) gl;
		// GLSurfaceView passes the EGLConfig it chose, while here the config is null and the size
		// is always 800 by 480.
		renderer.onSurfaceCreated(this.gl, null);
		renderer.onSurfaceChanged(this.gl, WIDTH, HEIGHT);
		lastFrame = System.nanoTime();
	}

	/** One frame: the main looper catches up with real time, then the renderer draws. */
	public void frame() {
		long now = System.nanoTime();
		// The main looper does not run on its own here: posted work and timers only fire when
		// frame() advances it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - lastFrame)));
		lastFrame = now;
		if (!paused) {
			renderer.onDrawFrame(gl);
		}
	}

	/** Draws frames about every 30 ms for ms of real time. */
	public void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			frame();
			Thread.sleep(30);
		} while (System.currentTimeMillis() < end);
	}

	public void touch(String action, int pointer, float x, float y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		pointers.put(pointer, new float[] { x, y });
		int index = new ArrayList<Integer>(pointers.keySet()).indexOf(pointer) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int type;
		if (action.equals("down")) {
			if (pointers.size() == 1) {
				downTime = now;
				type = MotionEvent.ACTION_DOWN;
			} else {
				type = MotionEvent.ACTION_POINTER_DOWN | index;
			}
		} else if (action.equals("cancel")) {
			type = MotionEvent.ACTION_CANCEL;
		} else {
			type = action.equals("move") ? MotionEvent.ACTION_MOVE : pointers.size() == 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_POINTER_UP | index;
		}
		int count = pointers.size();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		int i = 0;
		for (Map.Entry<Integer, float[]> e : pointers.entrySet()) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = e.getKey();
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = e.getValue()[0];
			coords[i].y = e.getValue()[1];
			coords[i].pressure = 1;
			coords[i].size = 0.1f;
			i++;
		}
		// Source, tool type and device id are left at 0, unlike a touchscreen, which reports
		// SOURCE_TOUCHSCREEN and finger tools.
		MotionEvent event = MotionEvent.obtain(downTime, now, type, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		if (action.equals("up")) {
			pointers.remove(pointer);
		} else if (action.equals("cancel")) {
			pointers.clear();
		}
		// Android hands touches to the window's views first and calls Activity.onTouchEvent only
		// when none consumed them; here the activity gets every event directly.
		activity.onTouchEvent(event);
		event.recycle();
		frame();
	}

	public void tap(float x, float y) throws InterruptedException {
		touch("down", 0, x, y);
		run(60);
		touch("up", 0, x, y);
	}

	/**
	 * Taps the centre of the text as last drawn, or else of the texture drawn under that
	 * registered name (the icon buttons have no text); false when neither is on the screen.
	 */
	public boolean tap(String text) throws Exception {
		for (Text t : texts()) {
			if (t.chars.toString().trim().equals(text.trim())) {
				tap(t.x, t.y);
				return true;
			}
		}
		int id = textures().getTextureId(text.trim());
		for (GlDevice.Draw d : device.lastFrame()) {
			if (id >= 0 && d.texture == id) {
				tap(d.x, d.y);
				return true;
			}
		}
		return false;
	}

	/** A hardware key pressed and released, dispatched through the activity. */
	public void key(int code) {
		// This KeyEvent constructor leaves the down and event times at 0, whereas keys from a
		// device carry uptime stamps.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frame();
	}

	/** GLSurfaceView stops drawing while the activity is paused. */
	public void pause() {
		controller.pause();
		paused = true;
	}

	public void resume() {
		controller.resume();
		paused = false;
		newSurface();
	}

	/**
	 * The texts of the last frame: glyphs drawn one after another close together make one text,
	 * its characters in screen order from left to right.
	 */
	public List<Text> texts() {
		int fontId = textures().getTextureId("Font");
		List<List<GlDevice.Draw>> runs = new ArrayList<List<GlDevice.Draw>>();
		List<GlDevice.Draw> run = null;
		GlDevice.Draw last = null;
		for (GlDevice.Draw d : device.lastFrame()) {
			if (d.texture != fontId || fontId < 0) {
				run = null;
				continue;
			}
			if (run == null || Math.hypot(d.x - last.x, d.y - last.y) > 40) {
				run = new ArrayList<GlDevice.Draw>();
				runs.add(run);
			}
			run.add(d);
			last = d;
		}
		List<Text> texts = new ArrayList<Text>();
		for (List<GlDevice.Draw> glyphs : runs) {
			glyphs.sort((a, b) -> Float.compare(a.x, b.x));
			Text text = new Text();
			for (GlDevice.Draw d : glyphs) {
				text.chars.append(GlDevice.glyph(d, font));
				text.x += d.x / glyphs.size();
				text.y += d.y / glyphs.size();
			}
			texts.add(text);
		}
		return texts;
	}

	/** Count of draws per texture name in the last frame, the font left out. */
	public Map<String, Integer> drawnTextures() throws Exception {
		Map<Integer, String> names = new TreeMap<Integer, String>();
		names.put(textures().getTextureId("MenuBG"), "MenuBG");
		for (Object name : ((Map<?, ?>) field(SceneRenderer.class, "textureRegistry").get(renderer)).keySet()) {
			names.put(textures().getTextureId((String) name), (String) name);
		}
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (GlDevice.Draw d : device.lastFrame()) {
			String name = names.get(d.texture);
			if (d.texture >= 0 && name != null && !name.equals("Font")) {
				counts.merge(name, 1, Integer::sum);
			}
		}
		return counts;
	}

	public String screen() throws Exception {
		StringBuilder out = new StringBuilder();
		for (Text t : texts()) {
			out.append(String.format("  text \"%s\" at %.0f,%.0f%n", t.chars, t.x, t.y));
		}
		out.append("  textures: ").append(drawnTextures()).append('\n');
		out.append("  sound: ").append(audioBytes.getAndSet(0)).append(" bytes written to AudioTrack\n");
		if (activity.isFinishing()) {
			out.append("  the activity has finished\n");
		}
		return out.toString();
	}

	private TextureCache textures() {
		return renderer.getTextureCache();
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
