/*
 * Checks NoteStatistics on two fixed notes. Timings are recorded per note and averaged, and wrong
 * attempts are counted per note and in total. The rating is derived from both and stops at zero.
 * reset clears the counts.
 */
package com.sollerix.PianoNoteCoach;

import static org.junit.Assert.assertEquals;

import com.a.notation.Accidental;
import com.a.notation.StaffNote;
import com.a.notation.Step;

import org.junit.Test;

public class NoteStatisticsTest {
	private final StaffNote c4 = new StaffNote(Step.C, Accidental.None, 4);
	private final StaffNote e4 = new StaffNote(Step.E, Accidental.None, 4);

	@Test
	public void timingsAreRunningMeansPerNoteAndTheFirstHitCountsZero() {
		NoteStatistics statistics = new NoteStatistics();
		// The first timing recorded counts as 0, per the test name. c4 therefore averages (0 + 4)
		// / 2 = 2 and e4 averages 3.
		statistics.recordTiming(c4, 2.0f);
		statistics.recordTiming(c4, 4.0f);
		statistics.recordTiming(e4, 3.0f);
		// c4: (0 + 4) / 2 = 2, e4: 3
		assertEquals(2.5f, statistics.averageTiming(), 1e-6);
		assertEquals(75, statistics.rating());
	}

	@Test
	public void wrongAttemptsAreCountedPerNoteAndTheRatingStopsAtZero() {
		NoteStatistics statistics = new NoteStatistics();
		// With nothing recorded the rating is 0.
		assertEquals(0, statistics.rating());
		statistics.recordTiming(c4, 1.0f);
		statistics.recordWrong(c4);
		statistics.recordWrong(c4);
		statistics.recordWrong(e4);
		assertEquals(Integer.valueOf(2), statistics.getWrongCounts().get(c4));
		assertEquals(3, statistics.totalWrong());
		// Three wrong attempts pull the rating down to 0 and not below.
		assertEquals(0, statistics.rating());
		statistics.reset();
		assertEquals(0, statistics.totalWrong());
	}
}
