package com.sollerix.PianoNoteCoach;

import android.opengl.GLSurfaceView;

import com.gl.scene.ExtendedGL;

import javax.microedition.khronos.opengles.GL;

// GLWrapper that wraps the GL object in an ExtendedGL unless GL ES 1.1 is supported
final class CoachGlWrapper implements GLSurfaceView.GLWrapper
{
	// ------------ Construction ------------

	CoachGlWrapper(PianoNoteCoach coach, boolean gl11Supported) {
		// wrap() never reads coach.
		this.coach = coach;
		this.gl11Supported = gl11Supported;
	}

	// ------------ Interface ------------

	@Override
	public GL wrap(GL gl)
	{
		// GLSurfaceView passes each newly created GL here. Without GL ES 1.1 it returns a fresh
		// ExtendedGL around it.
		return gl11Supported ? gl : new ExtendedGL(gl);
	}

	// ------------ Member Variables ------------

	final PianoNoteCoach coach;
	
	// When set, the GL object is returned unwrapped
	private final boolean gl11Supported;
}
