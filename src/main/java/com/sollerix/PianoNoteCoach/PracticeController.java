package com.sollerix.PianoNoteCoach;

import com.gl.scene.TextureRenderer;
import com.sollerix.menu.MenuRenderer;
import com.lorlenor.keyboard.KeyState;
import com.lorlenor.keyboard.Keyboard;
import com.a.notation.Clef;
import com.a.notation.StaffLayout;
import com.a.notation.StaffNote;
import com.a.notation.SystemLayout;
import com.a.playback.PlaybackListener;

import java.nio.FloatBuffer;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the practice, result and learn loop. setProgress advances timed states, setKeyState
 * advances Practice, and every transition goes through nextState.
 */
public final class PracticeController implements LessonStage
{
	// ------------ Construction ------------
	
    public PracticeController(Keyboard keyboard,
    						  SystemLayout staff,
        					  MenuRenderer scene,
        					  PlaybackListener synth,
        					  int noteIndex,
        					  int lowNote,
        					  int highNote,
        					  int staffLines,
        					  boolean useRandomOctave,
        					  Clef staveType,
        					  boolean autoOctave) {
    	
    	// Save information
    	m_noteIndex = noteIndex;
    	m_lowNote = lowNote;
    	m_highNote = highNote;
    	m_staffLines = staffLines;
    	m_randomRange = useRandomOctave;
    	m_clef = staveType;
    	m_autoOctave = autoOctave;

    	// Save references
        m_keyboard = keyboard;
        m_staff = staff;
        m_scene = scene;
        m_synth = synth;
        
    	// Create texts
        m_text = new TextureRenderer(m_scene.getFontManager());
    	m_text.setTranslation(m_staff.getTranslationX(), m_staff.getTranslationY(), m_staff.getTranslationZ());
    	m_keyText = new TextureRenderer(m_scene.getFontManager());
    	m_keyText.setTranslation(m_staff.getTranslationX() + (m_staff.getWidth() / 6), m_staff.getTranslationY(), m_staff.getTranslationZ());
    	m_scene.addNode(m_text);
    	m_scene.addNode(m_keyText);    	

    	// Color buffers
        m_keyShadow = m_keyboard.createColorBuffer(0.3f, 0.6f, 0.3f, 1);

        // Navigate to the starting state
        m_keyPosition = m_autoOctave ? 16 : 9;
        m_state = PracticeState.Initialized;
        // Moves straight to PracticeText, so the "Practice" text shows at once.
        m_state = nextState(m_state);
	}

	// ------------ State & Change ------------
	
	private PracticeState nextState(PracticeState nextState)
	{	
		// State machine
		PracticeState newState = PracticeState.Initialized;
    	// The argument is the current state and the return value is the state entered. Each entry
    	// restarts the delay that setProgress measures.
    	m_previousTime = m_time;
    	
		switch (nextState)
		{
			case Initialized:
		    	newState = PracticeState.PracticeText;
		    	break;
		    	
		    case PracticeText:
		    	newState = PracticeState.Practice;
		    	break;

		    case Practice:
		    	newState = PracticeState.ResultText;
		    	break;

		    case ResultText:
		    	newState = PracticeState.Result;
		    	break;

		    case Result:
		    	// A learn pass runs only when wrong presses were recorded and learnStage is set;
		    	// otherwise practice starts again.
		    	if (!m_pendingKeys.isEmpty() && SettingsHolder.settings.learnStage)
		    		newState = PracticeState.LearnText;
		    	else
			    	newState = PracticeState.PracticeText;
		    	break;
		    	
		    case LearnText:
		    	newState = PracticeState.Learn_ShowNote;
		    	break;

		    case Learn_ShowNote:
		    	newState = PracticeState.Learn_ShowNoteText;
		    	break;

		    case Learn_ShowNoteText:
		    	newState = PracticeState.Learn_ShowKeyBegin;
		    	break;

		    case Learn_ShowKeyBegin:
		    	newState = PracticeState.Learn_ShowKeyEnd;
		    	break;

		    case Learn_ShowKeyEnd:
		    	// Until there are no pending notes left
		    	newState = m_pendingKeys.isEmpty() ? PracticeState.PracticeText : PracticeState.Learn_ShowNote;
		    	break;
		}
		
	    // Visibility and input flags
		boolean showText = false, showKey = false, showStaff = false, enableInput = false; 
		
	    // State enter
		switch (newState)
		{
	    	case PracticeText:
				m_text.setText("Practice", 0.4f);
				showText = true;
		    	break;

		    case Practice:
		    	// Reset the statistics
		    	m_statistics.reset();
		    	
				if (!m_autoOctave)
				{
					// Start at position 9, optionally shifted randomly by -2..+2
					m_keyPosition = 9;
					if (m_randomRange)
					{
						// The start lands on 7..11. Without random range, the note bounds from the
						// constructor stay in use.
						m_keyPosition += randomInt(-2, +2);
						m_lowNote = StaffLayout.degreeToSemitone(m_keyPosition);
						// The range spans 27 degrees above the start. For example, position 9
						// covers degrees 9..36.
						m_highNote = StaffLayout.degreeToSemitone(m_keyPosition + 27);
					}
				}
				else
				{
					// Try to fit the notes into two octaves
					final int lowPosition = StaffLayout.semitoneToDegree(m_lowNote), highPosition = StaffLayout.semitoneToDegree(m_highNote);

					// Setup position based on note range
					if (MiddleCKey >= lowPosition && MiddleCKey < (lowPosition + 14))
						m_keyPosition = lowPosition;
					else
						if (MiddleCKey > (highPosition - 14) && MiddleCKey <= highPosition)
							m_keyPosition = (highPosition - 14) + 1;
						else
							m_keyPosition = lowPosition;
				}
				if (DebugMode)
				{
					final String message = "Key Position is " + m_keyPosition;
				}

				// Find out the current key signature
				m_key.keySignature = SettingsHolder.settings.getKeySignature();
				// A new random sequence is drawn on every entry, with the key signature read from
				// the settings at that moment.
				m_key.keyGroups = StaffLayout.resolveAccidentals(randomKeySequence(m_lowNote, m_highNote), m_staffLines,
						m_clef, m_key.keySignature, m_lowNote, m_highNote);

				// Lay out the staff with the new notes
				m_staff.layout(m_key.keyGroups, m_key.keySignature, m_staffLines);

				// Shadow the keys outside the note range
				m_keyboard.shadowKeysOutside(m_lowNote, m_highNote);

				// Key display
				if ((SettingsHolder.settings.labelsIndex == 3) ||
					
					// Show keys for the first note
					((SettingsHolder.settings.labelsIndex == 1) && (m_noteIndex == 0)) ||

					// Show keys for the first two notes
					((SettingsHolder.settings.labelsIndex == 2) && (m_noteIndex <= 1)))
				{
					// labelStyleIndex 1 selects Basic; any other value selects Extended.
					m_keyboard.setStates(SettingsHolder.settings.labelStyleIndex == 1 ? KeyState.Basic : KeyState.Extended);
				}
				
				// Ensure awaiting input
				enableInput = true;
				showStaff = true;
		    	break;

		    case ResultText:
				m_text.setText("Result", 0.4f);
				showText = true;
		    	break;

		    case Result:
				final float averageTime = this.m_statistics.averageTiming();
		        // String.format uses the default locale, so 1.25 may print as "1.3" or "1,3".
		        final String resultText = "Time per Note:\t" + String.format("%.1f",averageTime) + " s\n" +
		                                  "Wrong attempts:\t" + m_statistics.totalWrong() + "\n" +
		                                  "Rating:\t\t" + m_statistics.rating() + " %";
		    	m_text.setText(resultText, 0.3f);
				showText = true;
		        break;

		    case LearnText:
				m_text.setText("Learn", 0.4f);
				showText = true;
		    	break;
		    	
		    case Learn_ShowNote:
		    {
		    	// Take the keys
		    	final StaffNote nextKey = m_pendingKeys.entrySet().iterator().next().getKey();
		    	m_keyText.setText(nextKey.toString(), 0.25f);
		    	m_keyText.setVisible(false);
		    	m_targetKey = nextKey.diatonicPosition();
		    	{
		    		// Create a one-group / one-key layout
		    		final Vector<Vector<StaffNote>> layoutKey = new Vector<Vector<StaffNote>>();
		    		layoutKey.add(new Vector<StaffNote>());
		    		layoutKey.get(0).add(nextKey);

		    		// Layout it immediately to get the right offset
		    		@SuppressWarnings("unchecked") final Vector<Float> positions = m_staff.layout(layoutKey, m_key.keySignature, m_staffLines);
		    		// Centres the single note: width 6 and note position 1.0 give offset 2.0.
		    		m_staff.setOffset(-positions.get(0) + (m_staff.getWidth() / 2));
		    	}
		    	// m_pendingKeys is the statistics' own wrong-count map, so this also drops the
		    	// note's wrong count there.
		    	m_pendingKeys.remove(nextKey);

		    	// Show the staff
		    	showStaff = true;
		    }
		    break;
		    
		    case Learn_ShowNoteText:
		    	// Show the staff and keytext
		    	showStaff = true;
		    	showKey = true;
		    	break;

		    case Learn_ShowKeyBegin:
		    	// Highlight the key
		    	m_keyboard.getKey(m_targetKey).setActiveBuffer(m_keyShadow);

		    	// Start playing the note
		    	m_synth.onNoteOn(m_targetKey, 127);
		    	
		    	showStaff = true;
		    	showKey = true;
		    	break;

		    case Learn_ShowKeyEnd:
		    	// Stop the sound
		    	m_synth.onNoteOff(m_targetKey);
		    	showStaff = true;
		    	showKey = true;
		    	break;
		}

		// Show and hide accordingly
		m_staff.setVisible(showStaff);
		m_keyText.setVisible(showKey);
		m_text.setVisible(showText);

		// Enable or disable key input
		m_keyboard.setPickingDisabled(!enableInput);
		// Input is awaited only in Practice; isFinished returns this flag.
		m_awaitingInput = enableInput;
		return newState;
	}

	@Override
	public final void reset()
	{
		// Switch off all sound
		m_synth.onSustain(0);
	}

	@Override
	public final void setProgress(double time)
	{	
		// Save the current time
		m_time = time;
		// Delays in time units since entering the state: 2 for the texts and note, 5 for the
		// result, 1 for the note text. Learn_ShowKeyEnd advances on the next call.
		double delta = m_time - m_previousTime;
		
		switch (m_state)
		{
			case PracticeText:
				if (delta > 2)
					break;
				return;
		
			case Practice:
				// Advanced by key input
				return;
				
		    case ResultText:
				if (delta > 2)
					break;
				return;
		
			case Result:
				if (delta > 5)
					break;
				return;

		    case LearnText:
				if (delta > 2)
					break;
				return;
				
		    case Learn_ShowNote:
				if (delta > 2)
					break;
				return;

		    case Learn_ShowNoteText:
		    	if (delta > 1)
		    		break;
		    	return;
		    	
		    case Learn_ShowKeyBegin:
		    	if (delta > 2)
		    		break;
		    	return;
		    	
		    case Learn_ShowKeyEnd:
		    	break;

		    // After construction the state is already past Initialized. After dispose() nothing
		    // advances here.
		    case Initialized:
		    	return;
		    	
		    default:
		    	return;
		}

		// Redirect to the next state
		m_state = nextState(m_state);
	}

	@Override
	public final void setKeyState(int note, boolean down)
	{
		// Ignore inactive input
		if (m_state != PracticeState.Practice)
			return;

		// Only key-down events count
		if (down && (m_key != null))
		{
			// Only the first note of the first remaining group is checked. Wrong presses are
			// charged to that expected note.
			final StaffNote expectedNote = m_key.keyGroups.get(0).get(0);
			final int expectedPosition = expectedNote.diatonicPosition();

			// Ignore wrong notes
			if (expectedPosition == note)
			{
				if (DebugMode)
				{
					final String message = "OK: pressed key #" + note;
				}

				// Remove the current group
				m_key.keyGroups.remove(0);

				// Add the attempt
				m_statistics.recordTiming(expectedNote, (float)(m_time - m_previousTime));

				// Keep the whole thing in sync
				m_previousTime = m_time;

				// All groups played?
				if (!m_staff.removeFirstMeasure())
				{
					m_pendingKeys = m_statistics.getWrongCounts();
					m_state = nextState(m_state);
				}
			}
			else
			{
				m_statistics.recordWrong(expectedNote);
				
				if (DebugMode)
				{
					final String message = "ERROR: pressed key #" + note + " instead of #" + expectedPosition;
				}
			}
		}
	}

	// ------------ Helpers ------------

	private static int randomInt(final int min, final int max)
	{ 
		// Both bounds are inclusive; (-2, +2) yields one of five values.
		return (int)(Math.random() * (max - min + 1)) + min;
	}

	private static Vector<Vector<Integer>> randomKeySequence(final int lowNote, final int highNote)
	{
		// Random sequence of single-note groups
		Vector<Vector<Integer>> keys = new Vector<Vector<Integer>>();
		int prev = -1;
		// 15 groups, each holding exactly one note, since the inner loop runs once.
		for (int p = 0; p < Capacity; p++)
		{
			final Vector<Integer> groupKeys = new Vector<Integer>();
			for (int count = 0; count <= 0; count++)
			{
				// Choose a note between the low and high note, away from the previous one
				int current = randomInt(lowNote, highNote);
				// Every pick must be at least 3 away from the previous one. A range with highNote
				// - lowNote below 5 can leave no candidate, for example 60..64 after 62.
				while (Math.abs(current - prev) < MinimumKeyDistance)
					current = randomInt(lowNote, highNote);
				groupKeys.add(current);
				prev = current;
			}
			keys.add(groupKeys);
		}

		return keys;
	}

	@Override
	public final boolean isFinished()
	{
		return m_awaitingInput;
	}
	
	@Override
	public final int getPosition()
	{
		return m_keyPosition;
	}

	/**
	 * Resetting to Initialized leaves setProgress inert until a new controller starts.
	 */
	@Override
	public final void dispose()
	{
		// Switch off all sound
		m_synth.onSustain(0);
		
		// Remove all renderers
    	m_scene.removeNode(m_text);
    	m_scene.removeNode(m_keyText);
    	
    	// Hide the staff
    	m_staff.setVisible(false);

    	// Enable the keyboard
    	m_keyboard.setPickingDisabled(false);
    	m_keyboard.resetKeys();
    	
    	// Set starting state
    	m_state = PracticeState.Initialized;
	}

	// ------------ Member Variables ------------

    // Renderers
    private TextureRenderer m_text, m_keyText;

	// Keys
    private KeySetup m_key = new KeySetup();
    private int m_targetKey;
    int m_keyPosition;

    // Statistics
    private NoteStatistics m_statistics = new NoteStatistics();
    private Map<StaffNote, Integer> m_pendingKeys = null;

    // Timing
	private double m_previousTime = 0, m_time = 0;

    // Configuration
	private int m_noteIndex = 0, m_lowNote, m_highNote, m_staffLines;
	private boolean m_autoOctave = false, m_randomRange;
	boolean m_awaitingInput = false;
	private Keyboard m_keyboard = null;
	private SystemLayout m_staff = null;
    private MenuRenderer m_scene = null;
    private PlaybackListener m_synth = null;
	private FloatBuffer m_keyShadow = null;
    private Clef m_clef;

    // State
    private PracticeState m_state;
    
    // State data
	private static final int Capacity = 15;
	private static final int MiddleCKey = 23;
	private static final int MinimumKeyDistance = 3;
	
	// Debugging
	private static final boolean DebugMode = false;
}
