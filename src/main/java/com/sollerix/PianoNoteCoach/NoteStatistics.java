/*
 * Collects per-note results of one practice run: a miss count for each expected note and a running
 * mean time for each note hit. reset() clears both maps; averageTiming() and rating() derive the
 * summary.
 */
package com.sollerix.PianoNoteCoach;

import com.a.notation.StaffNote;

import java.util.Map;
import java.util.TreeMap;

// Statistics for a single practice run
public final class NoteStatistics
{
	// ------------ Interface ------------
	
	public final void reset()
	{
		m_correct.clear();
		m_wrong.clear();
	}
	
	public final void recordWrong(StaffNote note)
	{
		if (m_wrong.containsKey(note))
			m_wrong.put(note, m_wrong.get(note) + 1);
		else
			m_wrong.put(note, 1);
	}
	
	/**
	 * The mean is kept incrementally: with time 2.0 over 1 hit, a new 1.0 s gives (2.0*1+1.0)/2 =
	 * 1.5 and count 2.
	 */
	public final void recordTiming(StaffNote note, float seconds)
	{
		// Running mean of the timings per note
		if (m_correct.containsKey(note))
		{
			final Timing timing = m_correct.get(note);
			timing.time = (timing.time * timing.count + seconds) / (timing.count + 1);
			timing.count = timing.count + 1;
		}
		else
			// The first timing of a run may be recorded as zero
			m_correct.put(note, new Timing(m_correct.isEmpty() && m_ignoreFirstHit ? 0 : seconds));
	}
	
	public final float averageTiming()
	{
		// Average timing per key
		float total = 0;		
		if (!m_correct.isEmpty())
		{
			for (Map.Entry<StaffNote, Timing> item : m_correct.entrySet())
				total += item.getValue().time;
			total /= m_correct.size();
		}		

		return total;
	}

	public final int rating()
	{
		// Rating based on the misses and the average timing
		int total = 0;
		
		if (!m_correct.isEmpty())
		{
			total = 100;
			// Example: 4 notes hit, 2 misses, mean 1.5 s gives 100 - 50 - 15 = 35; the result is
			// clamped at 0 and is 0 with no hits.
			final float errorsForKey = totalWrong() / (float)m_correct.size();
			total -= (int)(errorsForKey * 100);
			total -= (int)(averageTiming() * 10);
			if (total < 0)
				total = 0;
		}
		
		return total;
	}

	/**
	 * Returns the live map, so a caller's removals change totalWrong() and later reports.
	 */
	public final Map<StaffNote, Integer> getWrongCounts()
	{
		return m_wrong;
	}
	
	public final int totalWrong()
	{
		int total = 0;

		for (final Map.Entry<StaffNote, Integer> item : m_wrong.entrySet())
			total += item.getValue();

		return total;
	}
	
	@Override
	public final String toString()
	{
		return "Statistics [m_wrong=" + m_wrong + ", m_correct=" + m_correct + "]"; 
	}
	
	// ------------ Member Variables ------------

	private Map<StaffNote, Integer> m_wrong = new TreeMap<StaffNote, Integer>();
	private Map<StaffNote, Timing> m_correct = new TreeMap<StaffNote, Timing>();

	/**
	 * Never changed here, so the first note timed after reset() always stores 0.
	 */
	private boolean m_ignoreFirstHit = true;
}
