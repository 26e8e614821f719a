package com.sollerix.PianoNoteCoach;

import android.content.Context;
import android.os.Handler;

import com.a.notation.Note;
import com.gl.scene.AbstractButton;
import com.gl.scene.GeometryUtils;
import com.gl.scene.GroupNode;
import com.gl.scene.Orientation;
import com.gl.scene.PickListener;
import com.gl.scene.Plane;
import com.gl.scene.PlaneButton;
import com.gl.scene.RadioButtonGroup;
import com.gl.scene.SelectionListener;
import com.gl.scene.TextureRenderer;
import com.gl.scene.TouchHandler;
import com.sollerix.menu.MenuRenderer;

import java.io.FileNotFoundException;

/** The {@link Model3D} to present accidentals setup to the user. */
public final class AccidentalsMenu extends GroupNode implements SelectionListener, PickListener {
	/** The engine to render to. */
	private MenuRenderer engine = null;
	/** The scene to be notified about buttons. */
	private TouchHandler scene = null;
	/** The handler to send messages to the UI thread. */
	private Handler handler = null;
	/** The context for I/O. */
	private Context context = null;

	/** Whether this menu is active and reacts to user input. */
	private boolean active = false;
	/** The button to select when back key if pressed. */
	private PlaneButton backButton = null;
	/** The label that shown the current settings summary. */
	private TextureRenderer summaryLabel = null;
	
	/** The group to select between sharps, flats or random accidentals. */
	private RadioButtonGroup accidentalGroup;
	/** The group to select the staff accidental count. */
	private RadioButtonGroup countGroup;
	
	/**
	 * Constructs this object.
	 * @param engine The engine to render to.
	 * @param scene The scene to be notified about buttons. 
	 * @param handler The handler to send messages to the UI thread.
	 * @param context The context for I/O.
	 */
	public AccidentalsMenu(MenuRenderer engine, TouchHandler scene, Handler handler, Context context) {
		this.engine = engine;
		this.scene = scene;
		this.handler = handler;
		this.context = context;
		
		// Z is set first because the background scale below is read back from it.
		this.setTranslationZ(-5.0f);
		float ratio = CurveMath.slopeAt(engine, this.getTranslationZ());
		final float bgWidth = ratio * engine.getViewportWidth();
		final float bgHeight = ratio * engine.getViewportHeight();
	
		/// Activate background texture rendering.
		Plane bg = new Plane(Math.max(bgWidth, bgHeight), Math.max(bgWidth, bgHeight));
		bg.setTexture(engine.getTextureCache().getTextureId("MenuBG"), false, false);
		addChild(bg);

		Plane bgGroups = new Plane(5.0f, 3.05f);
		bgGroups.setTexture(engine.getTextureCache().getTextureId("MenuGroupsBG"), true, false);
		
		accidentalGroup = new RadioButtonGroup(engine.getTextureCache(), scene, Orientation.HORIZONTAL, this);
		accidentalGroup.setTranslationY(0.85f);
		accidentalGroup.setTitle(engine.getFontManager().layout("Accidental", 0.125f));
		// Sharps is shown first but has id 1 and Flats has id 0. updateSummaryLabel treats keyType
		// 0 as flats and 2 as random, so the ids matter, not the order.
		accidentalGroup.addButton(new PlaneButton(0.25f, 4, "Sharps", null, engine.getTextureCache(), engine.getFontManager()), 1);
		accidentalGroup.addButton(new PlaneButton(0.25f, 4, "Flats", null, engine.getTextureCache(), engine.getFontManager()), 0);
		accidentalGroup.addButton(new PlaneButton(0.25f, 4, "Random", null, engine.getTextureCache(), engine.getFontManager()), 2);
		accidentalGroup.selectIndex(SettingsHolder.settings.keyType);
		accidentalGroup.layout();
		
		countGroup = new RadioButtonGroup(engine.getTextureCache(), scene, Orientation.HORIZONTAL, this);
		countGroup.setTranslationY(-0.25f);
		countGroup.setTitle(engine.getFontManager().layout("Staff Accidental Count", 0.125f));
		// Ids 0 to 7 are fixed counts; id 8 is "Random", which updateSummaryLabel treats as a
		// random count.
		for (int i = 0; i < 8; ++i)
			countGroup.addButton(new PlaneButton(0.25f, 1, "" + i, null, engine.getTextureCache(), engine.getFontManager()), i);
		countGroup.addButton(new PlaneButton(0.25f, 4, "Random", null, engine.getTextureCache(), engine.getFontManager()), 8);
		countGroup.selectIndex(SettingsHolder.settings.keyIndex);
		countGroup.layout();

		this.backButton = new PlaneButton(0.25f, 4, "Back", this, engine.getTextureCache(), engine.getFontManager());
		backButton.setTranslation(0.0f, -1.25f, 0.0f);

		// The label must exist before updateSummaryLabel runs, since that method writes into it.
		summaryLabel = new TextureRenderer(engine.getFontManager());
		summaryLabel.setTranslation(0.0f, -0.9f, 0.0f);
		updateSummaryLabel();
		
		engine.lockRender(); {
			this.addChild(bgGroups);
			this.addChild(accidentalGroup);
			this.addChild(countGroup);
			this.addChild(summaryLabel);
			this.addChild(backButton);
		} engine.unlockRender();
		
		this.setVisible(false);
	}

	/** Updates the settings summary text. */
	private void updateSummaryLabel() {
		String summaryText;
		// Examples: keyType 2 with keyIndex 8 gives "Random"; keyType 0 with keyIndex 8 gives
		// "Random Flats"; keyType 2 with keyIndex 1 gives "1 Flat / Sharp"; keyType 2 with
		// keyIndex 3 gives "3 Flats / Sharps". A fixed type with a fixed count shows the key
		// signature name.
		if (SettingsHolder.settings.keyType == 2 && SettingsHolder.settings.keyIndex == 8)
			summaryText = "Random";
		else if (SettingsHolder.settings.keyIndex == 8)
			summaryText = SettingsHolder.settings.keyType == 0? "Random Flats": "Random Sharps";
		else if (SettingsHolder.settings.keyType == 2) {
			String suffix = SettingsHolder.settings.keyIndex == 1? "Flat / Sharp": "Flats / Sharps";
			
			summaryText = SettingsHolder.settings.keyIndex + " " + suffix;
		} else
			summaryText = Note.keySignatureName(SettingsHolder.settings.getKeySignature());
		
		summaryLabel.setText(summaryText, 0.25f, GeometryUtils.colorToBuffer(0xFFFFFFFF));
	}
	
	/** {@inheritDoc} */
	@Override public void onSelected(RadioButtonGroup group, int selIndex) {
		if (group == accidentalGroup)
			SettingsHolder.settings.keyType = selIndex;
		else if (group == countGroup)
			SettingsHolder.settings.keyIndex = selIndex;
		
		// A failed save only prints a trace; the summary is still refreshed from the in-memory
		// values.
		try {
			SettingsHolder.settings.save(this.context.openFileOutput("Settings", Context.MODE_PRIVATE));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		updateSummaryLabel();
	}

	/** {@inheritDoc} */
	@Override public void onPickDown(AbstractButton btn) {
		/// Do nothing.
	}

	/** {@inheritDoc} */
	@Override public void onPickUp(AbstractButton btn) {
		// Message 100 goes to the owner's handler; KeyLabelsMenu uses 101.
		if (btn == this.backButton)
			this.handler.sendEmptyMessage(100);
	}
	
	/** @return Whether this menu is active. */
	public boolean isActive() {
		return this.active;
	}

	/** Activates this menu. */
	public void activate() {
		// The guard makes repeat calls no-ops, so the model is not added twice and the back button
		// is not registered twice.
		if (!this.active) {
			this.active = true;
			this.engine.lockRender(); {
				this.setVisible(true);
				this.engine.insertNode(this, 0);
			} this.engine.unlockRender();
			accidentalGroup.setAllEnabled(true);
			countGroup.setAllEnabled(true);
			this.scene.register(this.backButton);
		}
	}

	/** Deactivates this menu. */
	public void deactivate() {
		// This mirrors activate. Nothing happens when the menu is already inactive.
		if (this.active) {
			this.active = false;
			this.engine.lockRender(); {
				this.setVisible(false);
				this.engine.removeNode(this);
			} this.engine.unlockRender();
			accidentalGroup.setAllEnabled(false);
			countGroup.setAllEnabled(false);
			this.scene.unregister(this.backButton);
		}
	}
}
