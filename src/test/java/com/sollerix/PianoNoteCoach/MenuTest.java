/*
 * Walks the app's menus by tapping visible texts and reads the outcome from the screen dump. It
 * covers the main menu, starting a level, the options, key signature and key label sub-menus, and
 * checks that settings survive a restart. To prove the choices were saved rather than only held in
 * memory, the persistence tests stop the host, replace SettingsHolder.settings and start again.
 * The last test builds texts and button groups from the running renderer and registers a texture
 * late.
 */
package com.sollerix.PianoNoteCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gl.scene.ButtonGroupLayout;
import com.gl.scene.Orientation;
import com.gl.scene.Plane;
import com.gl.scene.PlaneButton;
import com.gl.scene.TextBlock;
import com.gl.scene.TextLayout;
import com.gl.scene.TextureCache;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MenuTest extends AppTestBase {
	@Test
	public void splashOpensTheMainMenuWithItsVersion() throws Exception {
		String screen = start().screen();
		assertTrue(screen, screen.contains("\"Beginner, 1 Octave\""));
		assertTrue(screen, screen.contains("\"Treble Clef  (C4 - C5)\""));
		assertTrue(screen, screen.contains("\"Options\""));
		// The version text "1.0" must appear on the main menu next to the level buttons.
		assertTrue(screen, screen.contains("\"1.0\""));
	}

	@Test
	public void aLevelButtonStartsItsLessonAndCancelResumesIt() throws Exception {
		start();
		// tap returns the screen 500 ms after the touch, and by then the Bass Clef lesson shows
		// its Practice text.
		assertTrue(tap("Bass Clef  (C3 - C4)").contains("\"Practice\""));
		waitFor("NoteHead", 4000);
		int key = dueKey();
		// The first due key of this level must lie between 27 and 39.
		assertTrue("due " + key, key >= 27 && key <= 39);
		host.key(82);
		host.run(300);
		// Cancel returns to the lesson with the same note still due.
		assertTrue(tap("Cancel").contains("NoteHead"));
		assertEquals(key, dueKey());
	}

	@Test
	public void optionsAreSavedAndReadBackAtTheNextStart() throws Exception {
		start();
		tap("Options");
		tap("Two Octaves");
		tap("10 s");
		tap("Learn Stage");
		String menu = tap("Back");
		// with Two Octaves the expert levels are disabled and start nothing
		assertFalse(tap("4 Octaves").contains("Practice"));
		assertTrue(menu.contains("\"Options\""));
		// The host is stopped and cleared so the @After method does not stop it again. The fresh
		// Settings then has to come from whatever the app saved.
		host.stop();
		host = null;

		SettingsHolder.settings = new Settings();
		start();
		// The restarted app must read back index 0 for octaves and for the timeout, and learnStage
		// as false.
		assertEquals(0, SettingsHolder.settings.octavesIndex);
		assertEquals(0, SettingsHolder.settings.timeoutIndex);
		assertFalse(SettingsHolder.settings.learnStage);
	}

	@Test
	public void keySignatureMenuSummarisesAndKeepsTheChoice() throws Exception {
		start();
		tap("Options");
		assertTrue(tap("Key Signature").contains("\"C major (sharps)\""));
		tap("Flats");
		assertTrue(tap("3").contains("\"E-flat major\""));
		host.tap(host.texts().get(2).x, host.texts().get(2).y); // the Random of the accidental group
		host.run(500);
		assertTrue(host.screen().contains("\"3 Flats / Sharps\""));
		assertTrue(tap("Back").contains("\"Screensaver Timeout\""));
		// Same restart pattern: the summary shown after the restart must come from the saved
		// choice.
		host.stop();
		host = null;

		SettingsHolder.settings = new Settings();
		start();
		tap("Options");
		assertTrue(tap("Key Signature").contains("\"3 Flats / Sharps\""));
	}

	@Test
	public void keyLabelsMenuDecidesTheLabelsOnThePracticeKeyboard() throws Exception {
		start();
		tap("Options");
		tap("Key Labels");
		tap("Always");
		tap("C4, D4, E4, ... C5, ...");
		tap("Back");
		tap("Back");
		tap("Treble Clef  (C4 - C5)");
		waitFor("NoteHead", 4000);
		// With Always and the octave-numbered style chosen, the practice keyboard shows "C4".
		assertTrue(host.screen(), host.screen().contains("\"C4\""));

		host.key(82);
		host.run(300);
		tap("Options");
		tap("Key Labels");
		tap("Never");
		tap("Back");
		tap("Back");
		tap("Treble Clef  (C4 - C5)");
		waitFor("NoteHead", 4000);
		// With Never chosen, neither the numbered nor the plain C label appears.
		assertFalse(host.screen(), host.screen().contains("\"C4\""));
		assertFalse(host.screen(), host.screen().contains("\"C\""));
	}

	@Test
	public void textsGroupsAndLateTexturesAreLaidOutAndLoaded() throws Exception {
		start();
		TextLayout font = host.renderer.getFontManager();
		// The text's width must equal the sum of its glyph plane widths, within 1e-5.
		TextBlock text = font.layout("Options", 0.25f);
		float glyphs = 0;
		for (int i = 0; i < text.glyphs.getChildCount(); i++) {
			glyphs += ((Plane) text.glyphs.getChild(i)).getWidth();
		}
		assertEquals(glyphs, text.width, 1e-5f);

		// without a title, in a row of one, and laid out a second time under a title
		TextureCache textures = host.renderer.getTextureCache();
		ButtonGroupLayout plain = new ButtonGroupLayout(textures, Orientation.VERTICAL);
		ButtonGroupLayout row = new ButtonGroupLayout(textures, Orientation.HORIZONTAL);
		ButtonGroupLayout titled = new ButtonGroupLayout(textures, Orientation.VERTICAL);
		titled.setTitle(font.layout("Title", 0.125f));
		List<PlaneButton> buttons = new ArrayList<PlaneButton>();
		// plain gets two buttons, row one and titled one. titled is laid out twice, and after all
		// layouts every button must be visible.
		for (ButtonGroupLayout group : new ButtonGroupLayout[] { plain, plain, row, titled }) {
			buttons.add(new PlaneButton(0.25f, 4, "Button", null, textures, font));
			group.addButton(buttons.get(buttons.size() - 1));
		}
		plain.layout();
		row.layout();
		titled.layout();
		titled.layout();
		for (PlaneButton button : buttons) {
			assertTrue(button.isVisible());
		}

		// The texture is registered after start, and 300 ms of frames must load it to a
		// non-negative id.
		host.renderer.registerTexture("Late", R.drawable.menu_bg);
		host.run(300);
		assertTrue(textures.getTextureId("Late") >= 0);
	}
}
