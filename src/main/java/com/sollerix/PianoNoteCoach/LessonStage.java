/*
 * Operations LessonScreen calls on a lesson stage from ticks and touches.
 */
package com.sollerix.PianoNoteCoach;

public interface LessonStage {
	public void reset();

	public void setProgress(double progress);

	public void setKeyState(int key, boolean released);

	public boolean isFinished();

	public int getPosition();

	public void dispose();
}
