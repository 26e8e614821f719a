package com.sollerix.PianoNoteCoach;

/** The no operation lesson stage. */
public final class NoOpLessonStage implements LessonStage {
	/** Constructs this object. */
	public NoOpLessonStage() {
		/// Do nothing.
	}
	
	/** {@inheritDoc} */
	@Override public void reset() {
		/// Do nothing.
	}

	/** {@inheritDoc} */
	@Override public void setProgress(double msec) {
		/// Do nothing.
	}

	/** {@inheritDoc} */
	@Override public boolean isFinished() {
		// This stage never reports itself finished.
		return false;
	}
	
	/** {@inheritDoc} */
	@Override public void dispose() {
		/// Do nothing.
	}
	
	/** {@inheritDoc} */
	@Override public int getPosition() {
		// The position is fixed at 9 regardless of progress or key state.
		return 9;
	}
	
	/** {@inheritDoc} */
	@Override public void setKeyState(int key, boolean pressed) {
		/// Do nothing.
	}
}
