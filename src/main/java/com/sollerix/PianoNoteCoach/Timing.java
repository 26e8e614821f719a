package com.sollerix.PianoNoteCoach;

// Mean timing and hit count of a single staff note
final class Timing implements Comparable
{
	// ------------ Construction ------------

	public Timing(float time)
	{
		super();
		this.time = time;
		// A new entry already counts its first hit.
		this.count = 1;
	}

	// ------------ Interface ------------
	
	@Override
	public final int compareTo(Object another)
	{
		// The arguments are reversed, so larger times sort first.
		return Float.compare(((Timing)another).time, time);
	}

	@Override
	public final String toString()
	{
		return "Timing [time=" + time + ", count=" + count + "]";
	}

	// ------------ Public Data ------------

	public float time;
	public int count;
}
