/*
 * Checks Settings' text storage and its key signature choice. load reads values one per line in
 * field order and applies only complete pairs, and save writes the same format back.
 * getKeySignature maps keyType and keyIndex either to one fixed signature or to a random draw from
 * a set.
 */
package com.sollerix.PianoNoteCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.notation.KeySignature;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.Set;

public class SettingsTest {
	/**
	 * Writes the content to a temporary file that is deleted when the JVM exits, then loads it
	 * into a new Settings.
	 */
	private static Settings load(String content) throws Exception {
		File file = File.createTempFile("Settings", "");
		file.deleteOnExit();
		Files.write(file.toPath(), content.getBytes());
		Settings settings = new Settings();
		settings.load(new FileInputStream(file));
		return settings;
	}

	@Test
	public void aShortFileSetsWholePairsOnlyAndAnOddFlagReadsFalse() throws Exception {
		// Only the first pair, 0 and 1, is applied. The lone third value leaves keyType and
		// keyIndex at the 1 and 0 that a new Settings holds, and learnStage stays true.
		Settings settings = load("0\n1\n2");
		assertEquals(0, settings.octavesIndex);
		assertEquals(1, settings.timeoutIndex);
		assertEquals(1, settings.keyType);
		assertEquals(0, settings.keyIndex);
		assertTrue(settings.learnStage);
		// A seventh line reading "yes" gives learnStage false.
		assertFalse(load("3\n2\n1\n0\n1\n1\nyes").learnStage);
	}

	@Test
	public void saveWritesWhatLoadReads() throws Exception {
		Settings saved = new Settings();
		saved.octavesIndex = 1;
		saved.timeoutIndex = 3;
		saved.keyType = 2;
		saved.keyIndex = 8;
		saved.labelsIndex = 0;
		saved.labelStyleIndex = 2;
		saved.learnStage = false;
		File file = File.createTempFile("Settings", "");
		file.deleteOnExit();
		saved.save(new FileOutputStream(file));
		Settings read = new Settings();
		read.load(new FileInputStream(file));
		// One value per line, in field order, with no trailing newline and the flag written as
		// false.
		assertEquals("1\n3\n2\n8\n0\n2\nfalse", new String(Files.readAllBytes(file.toPath())));
		assertEquals(1, read.octavesIndex);
		assertEquals(3, read.timeoutIndex);
		assertEquals(2, read.keyType);
		assertEquals(8, read.keyIndex);
		assertEquals(2, read.labelStyleIndex);
		assertFalse(read.learnStage);
		// timeoutIndex 3 gives 60 seconds.
		assertEquals(60, read.getTimeoutSeconds());
	}

	@Test
	public void keySignatureIsFixedOrDrawnAtRandom() {
		Settings settings = new Settings();
		settings.keyType = 0;
		settings.keyIndex = 3;
		// keyType 0 with index 3 and keyType 1 with index 2 each give one fixed signature.
		assertEquals(KeySignature.E_Flat_Major, settings.getKeySignature());
		settings.keyType = 1;
		settings.keyIndex = 2;
		assertEquals(KeySignature.D_Major, settings.getKeySignature());

		Set<KeySignature> seen = EnumSet.noneOf(KeySignature.class);
		// keyType 2 with index 1 draws at random: across 200 draws exactly G_Major and F_Major
		// appear.
		settings.keyType = 2;
		settings.keyIndex = 1;
		for (int i = 0; i < 200; i++) {
			seen.add(settings.getKeySignature());
		}
		assertEquals(EnumSet.of(KeySignature.G_Major, KeySignature.F_Major), seen);

		seen.clear();
		// keyType 1 with index 8 draws from every signature from C_Major_Sharps to C_Sharp_Major
		// in declaration order, and 400 draws must hit all of them.
		settings.keyType = 1;
		settings.keyIndex = 8;
		for (int i = 0; i < 400; i++) {
			seen.add(settings.getKeySignature());
		}
		assertEquals(EnumSet.range(KeySignature.C_Major_Sharps, KeySignature.C_Sharp_Major), seen);
	}
}
