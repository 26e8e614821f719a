/*
 * Fakes a GL ES context as one proxy and keeps, per frame, a screen point for each indexed draw.
 */
package com.sollerix.host;

import com.gl.scene.ExtendedGL;
import com.gl.scene.FontHeader;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stand-in for the GL ES 1.0 device, which Robolectric does not have: one object that is GL,
 * GL10, GL11 and GL11ExtensionPack. It answers every call with a plain value, hands out rising
 * ids, reports no extensions, and remembers what the last frame drew (the bound texture and where
 * the model's centre lands on the screen), so that the screen can be printed.
 */
public final class GlDevice {
	/** One glDrawElements: texture id (-1 untextured), screen point, texture coordinate of vertex 3. */
	public static final class Draw {
		public int texture;
		public float x, y, u, v;
	}

	public final GL gl;
	private ExtendedGL wrapper;
	private int width = 800, height = 480;
	private int nextId = 1;
	private int boundTexture = -1;
	private boolean texturing = false;
	private int matrixMode = GL10.GL_MODELVIEW;
	private Buffer vertices, texCoords;
	private List<Draw> drawing = new ArrayList<Draw>();

	public GlDevice() {
		gl = (GL) Proxy.newProxyInstance(GlDevice.class.getClassLoader(),
				new Class<?>[] { GL.class, GL10.class, GL11.class, GL11ExtensionPack.class }, (proxy, method, args) -> {
					String name = method.getName();
					if (name.startsWith("glGen") && args.length == 3) {
						int[] ids = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							ids[(Integer) args[2] + i] = nextId++;
						}
					} else if (name.equals("glGetString")) {
						// Real drivers list their extensions here; the empty string means the app
						// finds none.
						return (Integer) args[0] == GL10.GL_EXTENSIONS ? "" : "GL ES 1.0 stand-in";
					} else if (name.equals("glCheckFramebufferStatusOES")) {
						// Every framebuffer counts as complete, whatever is attached.
						return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
					} else if (name.equals("glBindTexture")) {
						boundTexture = (Integer) args[1];
					} else if ((name.equals("glEnable") || name.equals("glDisable")) && (Integer) args[0] == GL10.GL_TEXTURE_2D) {
						texturing = name.equals("glEnable");
					} else if (name.equals("glMatrixMode")) {
						matrixMode = (Integer) args[0];
					} else if (name.equals("glViewport")) {
						width = (Integer) args[2];
						height = (Integer) args[3];
					} else if (name.equals("glVertexPointer")) {
						vertices = (Buffer) args[3];
					} else if (name.equals("glTexCoordPointer")) {
						texCoords = (Buffer) args[3];
					} else if (name.equals("glClear")) {
						drawing = new ArrayList<Draw>();
					} else if (name.equals("glDrawElements")) {
						// Nothing is rasterised; only the centre point of the draw is kept.
						record();
					}
					Class<?> type = method.getReturnType();
					// Other queries return false, 0 or null and fill no output arrays, so
					// glGetError always reads GL_NO_ERROR.
					return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
				});
	}

	/** The wrapper the app put around this device; the draws read the matrices back through it. */
	public void setWrapper(ExtendedGL wrapper) {
		this.wrapper = wrapper;
	}

	/** The draws since the last glClear: the last frame, once onDrawFrame has returned. */
	public List<Draw> lastFrame() {
		return drawing;
	}

	private void record() {
		if (wrapper == null || !(vertices instanceof FloatBuffer)) {
			return;
		}
		int mode = matrixMode;
		float[] modelView = new float[16], projection = new float[16], mvp = new float[16];
		wrapper.glMatrixMode(GL10.GL_PROJECTION);
		wrapper.getMatrix(projection);
		wrapper.glMatrixMode(GL10.GL_MODELVIEW);
		wrapper.getMatrix(modelView);
		wrapper.glMatrixMode(mode);
		android.opengl.Matrix.multiplyMM(mvp, 0, projection, 0, modelView, 0);
		FloatBuffer v = (FloatBuffer) vertices;
		int n = v.limit() / 3;
		float[] centre = new float[4], clip = new float[4];
		for (int i = 0; i < n; i++) {
			centre[0] += v.get(i * 3) / n;
			centre[1] += v.get(i * 3 + 1) / n;
			centre[2] += v.get(i * 3 + 2) / n;
		}
		centre[3] = 1;
		android.opengl.Matrix.multiplyMV(clip, 0, mvp, 0, centre, 0);
		if (clip[3] <= 0) {
			return;
		}
		Draw d = new Draw();
		d.texture = texturing ? boundTexture : -1;
		d.x = (clip[0] / clip[3] + 1) / 2 * width;
		d.y = height - (clip[1] / clip[3] + 1) / 2 * height;
		if (texCoords instanceof FloatBuffer && ((FloatBuffer) texCoords).limit() >= 8) {
			d.u = ((FloatBuffer) texCoords).get(6);
			d.v = ((FloatBuffer) texCoords).get(7);
		}
		drawing.add(d);
	}

	/** The character a glyph plane shows, read back from its texture coordinates. */
	public static char glyph(Draw d, FontHeader font) {
		int column = Math.round(d.u * font.width) / font.cellWidth;
		int row = Math.round(d.v * font.height) / font.cellHeight;
		return (char) (row * font.cellsPerRow + column + font.firstChar);
	}
}
