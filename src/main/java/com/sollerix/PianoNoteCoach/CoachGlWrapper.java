package com.sollerix.PianoNoteCoach;

import android.opengl.GLSurfaceView;

import com.gl.scene.ExtendedGL;

import javax.microedition.khronos.opengles.GL;

// GLWrapper that optionally wraps the GL object in an ExtendedGL
final class CoachGlWrapper implements GLSurfaceView.GLWrapper
{
	// ------------ Construction ------------

	CoachGlWrapper(PianoNoteCoach coach, boolean useExtendedGL) {
		// wrap() never reads coach.
		this.coach = coach;
		this.useExtendedGL = useExtendedGL;
	}

	// ------------ Interface ------------

	@Override
	public GL wrap(GL gl)
	{
		// GLSurfaceView passes each newly created GL here. A false flag returns a fresh ExtendedGL
		// around it.
		return useExtendedGL ? gl : new ExtendedGL(gl);
	}

	// ------------ Member Variables ------------

	final PianoNoteCoach coach;
	
	// When set, the GL object is returned unwrapped
	private final boolean useExtendedGL;
}
