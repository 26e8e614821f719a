/*
 * Forwards every GL10 call to the wrapped object unchanged. For each call that alters a matrix, it
 * replays the same operation on one of two MatrixStack mirrors, chosen by the last glMatrixMode.
 * Reads through getMatrix come only from a mirror, never from the GL. The mirrors stay in step
 * only while every matrix call goes through this wrapper; matrix calls made on the wrapped object
 * directly are not seen here.
 */
package com.gl.scene;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL wrapper for GL ES 1.0 devices, which cannot read matrices back: every call goes on to the
 * wrapped GL, and the matrix calls are also tracked, so that getMatrix can copy out the current
 * matrix of the selected mode.
 */
public final class ExtendedGL implements GL, GL10 {
	/**
	 * The wrapped context that receives every call first.
	 */
	private final GL10 gl;
	/**
	 * Mirror of the modelview stack, built from the calls seen since construction.
	 */
	private final MatrixStack modelView = new MatrixStack();
	/**
	 * Mirror of the projection stack.
	 */
	private final MatrixStack projection = new MatrixStack();
	/**
	 * Starts as GL_MODELVIEW, which is also the GL default mode. If the GL's mode was changed
	 * before wrapping, the mirror selection will not match it until glMatrixMode is called here.
	 */
	private int mode = GL_MODELVIEW;

	/**
	 * The argument must also be a GL10, or this cast throws ClassCastException.
	 */
	public ExtendedGL(GL gl) {
		this.gl = (GL10) gl;
	}

	/**
	 * Any mode other than GL_PROJECTION, GL_TEXTURE included, selects the modelview mirror.
	 */
	private MatrixStack current() {
		return mode == GL_PROJECTION ? projection : modelView;
	}

	/**
	 * Copies the current matrix of the mode selected by glMatrixMode into m.
	 */
	public void getMatrix(float[] m) {
		// Reads only the tracked copy, so the result reflects the calls routed through this
		// wrapper since it was created.
		current().store(m);
	}

	/**
	 * Calls from here on that do not touch a matrix are plain pass-throughs and change no tracked
	 * state.
	 */
	public void glActiveTexture(int a0) { gl.glActiveTexture(a0); }
	public void glAlphaFunc(int a0, float a1) { gl.glAlphaFunc(a0, a1); }
	public void glAlphaFuncx(int a0, int a1) { gl.glAlphaFuncx(a0, a1); }
	public void glBindTexture(int a0, int a1) { gl.glBindTexture(a0, a1); }
	public void glBlendFunc(int a0, int a1) { gl.glBlendFunc(a0, a1); }
	public void glClear(int a0) { gl.glClear(a0); }
	public void glClearColor(float a0, float a1, float a2, float a3) { gl.glClearColor(a0, a1, a2, a3); }
	public void glClearColorx(int a0, int a1, int a2, int a3) { gl.glClearColorx(a0, a1, a2, a3); }
	public void glClearDepthf(float a0) { gl.glClearDepthf(a0); }
	public void glClearDepthx(int a0) { gl.glClearDepthx(a0); }
	public void glClearStencil(int a0) { gl.glClearStencil(a0); }
	public void glClientActiveTexture(int a0) { gl.glClientActiveTexture(a0); }
	public void glColor4f(float a0, float a1, float a2, float a3) { gl.glColor4f(a0, a1, a2, a3); }
	public void glColor4x(int a0, int a1, int a2, int a3) { gl.glColor4x(a0, a1, a2, a3); }
	public void glColorMask(boolean a0, boolean a1, boolean a2, boolean a3) { gl.glColorMask(a0, a1, a2, a3); }
	public void glColorPointer(int a0, int a1, int a2, Buffer a3) { gl.glColorPointer(a0, a1, a2, a3); }
	public void glCompressedTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, Buffer a7) { gl.glCompressedTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7); }
	public void glCompressedTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) { gl.glCompressedTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8); }
	public void glCopyTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { gl.glCopyTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7); }
	public void glCopyTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { gl.glCopyTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7); }
	public void glCullFace(int a0) { gl.glCullFace(a0); }
	public void glDeleteTextures(int a0, int[] a1, int a2) { gl.glDeleteTextures(a0, a1, a2); }
	public void glDeleteTextures(int a0, IntBuffer a1) { gl.glDeleteTextures(a0, a1); }
	public void glDepthFunc(int a0) { gl.glDepthFunc(a0); }
	public void glDepthMask(boolean a0) { gl.glDepthMask(a0); }
	public void glDepthRangef(float a0, float a1) { gl.glDepthRangef(a0, a1); }
	public void glDepthRangex(int a0, int a1) { gl.glDepthRangex(a0, a1); }
	public void glDisable(int a0) { gl.glDisable(a0); }
	public void glDisableClientState(int a0) { gl.glDisableClientState(a0); }
	public void glDrawArrays(int a0, int a1, int a2) { gl.glDrawArrays(a0, a1, a2); }
	public void glDrawElements(int a0, int a1, int a2, Buffer a3) { gl.glDrawElements(a0, a1, a2, a3); }
	public void glEnable(int a0) { gl.glEnable(a0); }
	public void glEnableClientState(int a0) { gl.glEnableClientState(a0); }
	public void glFinish() { gl.glFinish(); }
	public void glFlush() { gl.glFlush(); }
	public void glFogf(int a0, float a1) { gl.glFogf(a0, a1); }
	public void glFogfv(int a0, float[] a1, int a2) { gl.glFogfv(a0, a1, a2); }
	public void glFogfv(int a0, FloatBuffer a1) { gl.glFogfv(a0, a1); }
	public void glFogx(int a0, int a1) { gl.glFogx(a0, a1); }
	public void glFogxv(int a0, int[] a1, int a2) { gl.glFogxv(a0, a1, a2); }
	public void glFogxv(int a0, IntBuffer a1) { gl.glFogxv(a0, a1); }
	public void glFrontFace(int a0) { gl.glFrontFace(a0); }
	/**
	 * The GL call runs first and the mirror is updated after it, so a throwing GL call leaves the
	 * mirror unchanged.
	 */
	public void glFrustumf(float a0, float a1, float a2, float a3, float a4, float a5) { gl.glFrustumf(a0, a1, a2, a3, a4, a5); current().frustum(a0, a1, a2, a3, a4, a5); }
	/**
	 * The int arguments go to the same frustum method that the float variant uses.
	 */
	public void glFrustumx(int a0, int a1, int a2, int a3, int a4, int a5) { gl.glFrustumx(a0, a1, a2, a3, a4, a5); current().frustum(a0, a1, a2, a3, a4, a5); }
	public void glGenTextures(int a0, int[] a1, int a2) { gl.glGenTextures(a0, a1, a2); }
	public void glGenTextures(int a0, IntBuffer a1) { gl.glGenTextures(a0, a1); }
	public int glGetError() { return gl.glGetError(); }
	public void glGetIntegerv(int a0, int[] a1, int a2) { gl.glGetIntegerv(a0, a1, a2); }
	public void glGetIntegerv(int a0, IntBuffer a1) { gl.glGetIntegerv(a0, a1); }
	public String glGetString(int a0) { return gl.glGetString(a0); }
	public void glHint(int a0, int a1) { gl.glHint(a0, a1); }
	public void glLightModelf(int a0, float a1) { gl.glLightModelf(a0, a1); }
	public void glLightModelfv(int a0, float[] a1, int a2) { gl.glLightModelfv(a0, a1, a2); }
	public void glLightModelfv(int a0, FloatBuffer a1) { gl.glLightModelfv(a0, a1); }
	public void glLightModelx(int a0, int a1) { gl.glLightModelx(a0, a1); }
	public void glLightModelxv(int a0, int[] a1, int a2) { gl.glLightModelxv(a0, a1, a2); }
	public void glLightModelxv(int a0, IntBuffer a1) { gl.glLightModelxv(a0, a1); }
	public void glLightf(int a0, int a1, float a2) { gl.glLightf(a0, a1, a2); }
	public void glLightfv(int a0, int a1, float[] a2, int a3) { gl.glLightfv(a0, a1, a2, a3); }
	public void glLightfv(int a0, int a1, FloatBuffer a2) { gl.glLightfv(a0, a1, a2); }
	public void glLightx(int a0, int a1, int a2) { gl.glLightx(a0, a1, a2); }
	public void glLightxv(int a0, int a1, int[] a2, int a3) { gl.glLightxv(a0, a1, a2, a3); }
	public void glLightxv(int a0, int a1, IntBuffer a2) { gl.glLightxv(a0, a1, a2); }
	public void glLineWidth(float a0) { gl.glLineWidth(a0); }
	public void glLineWidthx(int a0) { gl.glLineWidthx(a0); }
	/**
	 * Resets only the mirror of the currently selected mode; the other stack is kept.
	 */
	public void glLoadIdentity() { gl.glLoadIdentity(); current().setIdentity(); }
	/**
	 * The mirror reads the array from the same offset the GL was given.
	 */
	public void glLoadMatrixf(float[] a0, int a1) { gl.glLoadMatrixf(a0, a1); current().load(a0, a1); }
	/**
	 * duplicate shares the buffer contents but has its own position, so the mirror's read does not
	 * move the caller's buffer.
	 */
	public void glLoadMatrixf(FloatBuffer a0) { gl.glLoadMatrixf(a0); current().loadFloats(a0.duplicate()); }
	/**
	 * Fixed-point array input goes to the mirror's fixed-point loader.
	 */
	public void glLoadMatrixx(int[] a0, int a1) { gl.glLoadMatrixx(a0, a1); current().loadFixedArray(a0, a1); }
	/**
	 * The mirror reads from a duplicate here as well, so the caller's IntBuffer position is not
	 * moved by tracking.
	 */
	public void glLoadMatrixx(IntBuffer a0) { gl.glLoadMatrixx(a0); current().loadFixed(a0.duplicate()); }
	public void glLogicOp(int a0) { gl.glLogicOp(a0); }
	public void glMaterialf(int a0, int a1, float a2) { gl.glMaterialf(a0, a1, a2); }
	public void glMaterialfv(int a0, int a1, float[] a2, int a3) { gl.glMaterialfv(a0, a1, a2, a3); }
	public void glMaterialfv(int a0, int a1, FloatBuffer a2) { gl.glMaterialfv(a0, a1, a2); }
	public void glMaterialx(int a0, int a1, int a2) { gl.glMaterialx(a0, a1, a2); }
	public void glMaterialxv(int a0, int a1, int[] a2, int a3) { gl.glMaterialxv(a0, a1, a2, a3); }
	public void glMaterialxv(int a0, int a1, IntBuffer a2) { gl.glMaterialxv(a0, a1, a2); }
	/**
	 * The only call that changes which mirror the later matrix calls and getMatrix use.
	 */
	public void glMatrixMode(int a0) { gl.glMatrixMode(a0); mode = a0; }
	/**
	 * The multiplication is applied to the tracked top of the current stack, in the same way as
	 * the GL's own.
	 */
	public void glMultMatrixf(float[] a0, int a1) { gl.glMultMatrixf(a0, a1); current().multiply(a0, a1); }
	/**
	 * A duplicate again keeps the caller's buffer position untouched by the mirror.
	 */
	public void glMultMatrixf(FloatBuffer a0) { gl.glMultMatrixf(a0); current().multiplyFloats(a0.duplicate()); }
	/**
	 * The fixed-point array variant.
	 */
	public void glMultMatrixx(int[] a0, int a1) { gl.glMultMatrixx(a0, a1); current().multiplyFixedArray(a0, a1); }
	/**
	 * The fixed-point buffer variant, read through a duplicate.
	 */
	public void glMultMatrixx(IntBuffer a0) { gl.glMultMatrixx(a0); current().multiplyFixed(a0.duplicate()); }
	public void glMultiTexCoord4f(int a0, float a1, float a2, float a3, float a4) { gl.glMultiTexCoord4f(a0, a1, a2, a3, a4); }
	public void glMultiTexCoord4x(int a0, int a1, int a2, int a3, int a4) { gl.glMultiTexCoord4x(a0, a1, a2, a3, a4); }
	public void glNormal3f(float a0, float a1, float a2) { gl.glNormal3f(a0, a1, a2); }
	public void glNormal3x(int a0, int a1, int a2) { gl.glNormal3x(a0, a1, a2); }
	public void glNormalPointer(int a0, int a1, Buffer a2) { gl.glNormalPointer(a0, a1, a2); }
	/**
	 * The orthographic projection is mirrored on whichever stack is current, normally the
	 * projection stack.
	 */
	public void glOrthof(float a0, float a1, float a2, float a3, float a4, float a5) { gl.glOrthof(a0, a1, a2, a3, a4, a5); current().ortho(a0, a1, a2, a3, a4, a5); }
	/**
	 * The int arguments go to the same ortho method as the float variant.
	 */
	public void glOrthox(int a0, int a1, int a2, int a3, int a4, int a5) { gl.glOrthox(a0, a1, a2, a3, a4, a5); current().ortho(a0, a1, a2, a3, a4, a5); }
	public void glPixelStorei(int a0, int a1) { gl.glPixelStorei(a0, a1); }
	public void glPointSize(float a0) { gl.glPointSize(a0); }
	public void glPointSizex(int a0) { gl.glPointSizex(a0); }
	public void glPolygonOffset(float a0, float a1) { gl.glPolygonOffset(a0, a1); }
	public void glPolygonOffsetx(int a0, int a1) { gl.glPolygonOffsetx(a0, a1); }
	/**
	 * Pops both the GL stack and the mirror, so the two depths stay equal only if every push and
	 * pop passes through here.
	 */
	public void glPopMatrix() { gl.glPopMatrix(); current().pop(); }
	/**
	 * The mirror keeps a copy of the top matrix, so later changes can be undone by glPopMatrix.
	 */
	public void glPushMatrix() { gl.glPushMatrix(); current().push(); }
	public void glReadPixels(int a0, int a1, int a2, int a3, int a4, int a5, Buffer a6) { gl.glReadPixels(a0, a1, a2, a3, a4, a5, a6); }
	/**
	 * The angle and axis are passed in the same order the GL receives them.
	 */
	public void glRotatef(float a0, float a1, float a2, float a3) { gl.glRotatef(a0, a1, a2, a3); current().rotate(a0, a1, a2, a3); }
	public void glRotatex(int a0, int a1, int a2, int a3) { gl.glRotatex(a0, a1, a2, a3); current().rotate(a0, a1, a2, a3); }
	public void glSampleCoverage(float a0, boolean a1) { gl.glSampleCoverage(a0, a1); }
	public void glSampleCoveragex(int a0, boolean a1) { gl.glSampleCoveragex(a0, a1); }
	/**
	 * The scale is mirrored onto the current stack.
	 */
	public void glScalef(float a0, float a1, float a2) { gl.glScalef(a0, a1, a2); current().scale(a0, a1, a2); }
	public void glScalex(int a0, int a1, int a2) { gl.glScalex(a0, a1, a2); current().scale(a0, a1, a2); }
	public void glScissor(int a0, int a1, int a2, int a3) { gl.glScissor(a0, a1, a2, a3); }
	public void glShadeModel(int a0) { gl.glShadeModel(a0); }
	public void glStencilFunc(int a0, int a1, int a2) { gl.glStencilFunc(a0, a1, a2); }
	public void glStencilMask(int a0) { gl.glStencilMask(a0); }
	public void glStencilOp(int a0, int a1, int a2) { gl.glStencilOp(a0, a1, a2); }
	public void glTexCoordPointer(int a0, int a1, int a2, Buffer a3) { gl.glTexCoordPointer(a0, a1, a2, a3); }
	public void glTexEnvf(int a0, int a1, float a2) { gl.glTexEnvf(a0, a1, a2); }
	public void glTexEnvfv(int a0, int a1, float[] a2, int a3) { gl.glTexEnvfv(a0, a1, a2, a3); }
	public void glTexEnvfv(int a0, int a1, FloatBuffer a2) { gl.glTexEnvfv(a0, a1, a2); }
	public void glTexEnvx(int a0, int a1, int a2) { gl.glTexEnvx(a0, a1, a2); }
	public void glTexEnvxv(int a0, int a1, int[] a2, int a3) { gl.glTexEnvxv(a0, a1, a2, a3); }
	public void glTexEnvxv(int a0, int a1, IntBuffer a2) { gl.glTexEnvxv(a0, a1, a2); }
	public void glTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) { gl.glTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8); }
	public void glTexParameterf(int a0, int a1, float a2) { gl.glTexParameterf(a0, a1, a2); }
	public void glTexParameterx(int a0, int a1, int a2) { gl.glTexParameterx(a0, a1, a2); }
	public void glTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) { gl.glTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8); }
	/**
	 * The translation is mirrored onto the current stack.
	 */
	public void glTranslatef(float a0, float a1, float a2) { gl.glTranslatef(a0, a1, a2); current().translate(a0, a1, a2); }
	public void glTranslatex(int a0, int a1, int a2) { gl.glTranslatex(a0, a1, a2); current().translate(a0, a1, a2); }
	public void glVertexPointer(int a0, int a1, int a2, Buffer a3) { gl.glVertexPointer(a0, a1, a2, a3); }
	/**
	 * The viewport is not mirrored; getMatrix returns only the modelview or projection matrix.
	 */
	public void glViewport(int a0, int a1, int a2, int a3) { gl.glViewport(a0, a1, a2, a3); }
}
