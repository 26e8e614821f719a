package com.sollerix.PianoNoteCoach;

import android.content.Context;
import android.os.Handler;

import com.gl.scene.AbstractButton;
import com.gl.scene.GroupNode;
import com.gl.scene.Orientation;
import com.gl.scene.PickListener;
import com.gl.scene.Plane;
import com.gl.scene.PlaneButton;
import com.gl.scene.RadioButtonGroup;
import com.gl.scene.SelectionListener;
import com.gl.scene.TouchHandler;
import com.sollerix.menu.MenuRenderer;

import java.io.FileNotFoundException;

/** The {@link Model3D} that represents the Labels settings menu. */
public final class KeyLabelsMenu extends GroupNode implements SelectionListener, PickListener {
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
	
	/** The group to select between key labels visibility options. */
	private RadioButtonGroup labelsGroup;
	/** The group to select between key labels style options. */
	private RadioButtonGroup styleGroup;
	
	/**
	 * Constructs this object.
	 * @param engine The engine to render to.
	 * @param scene The scene to be notified about buttons. 
	 * @param handler The handler to send messages to the UI thread.
	 * @param context The context for I/O.
	 */
	public KeyLabelsMenu(MenuRenderer engine, TouchHandler scene, Handler handler, Context context) {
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
		// A square sized by the larger of the two scaled screen sides, so the backdrop spans both
		// the width and the height at this depth.
		bg.setTexture(engine.getTextureCache().getTextureId("MenuBG"), false, false);
		addChild(bg);

		Plane bgGroups = new Plane(5.0f, 3.05f);
		bgGroups.setTexture(engine.getTextureCache().getTextureId("MenuGroupsBG"), true, false);
		
		labelsGroup = new RadioButtonGroup(engine.getTextureCache(), scene, Orientation.HORIZONTAL, this);
		labelsGroup.setTranslationY(0.85f);
		labelsGroup.setTitle(engine.getFontManager().layout("Key Labels Visibility", 0.125f));
		// Ids 0 to 3 are what onSelected stores in labelsIndex, and they are what selectIndex
		// matches against the saved value.
		labelsGroup.addButton(new PlaneButton(0.25f, 4, "Never", null, engine.getTextureCache(), engine.getFontManager()), 0);
		labelsGroup.addButton(new PlaneButton(0.25f, 4, "Beginner", null, engine.getTextureCache(), engine.getFontManager()), 1);
		labelsGroup.addButton(new PlaneButton(0.25f, 4, "Beginner + Advanced", null, engine.getTextureCache(), engine.getFontManager()), 2);
		labelsGroup.addButton(new PlaneButton(0.25f, 4, "Always", null, engine.getTextureCache(), engine.getFontManager()), 3);
		labelsGroup.selectIndex(SettingsHolder.settings.labelsIndex);
		labelsGroup.layout();		
		
		styleGroup = new RadioButtonGroup(engine.getTextureCache(), scene, Orientation.HORIZONTAL, this);
		styleGroup.setTranslationY(-0.25f);
		styleGroup.setTitle(engine.getFontManager().layout("Key Labels Style", 0.125f));
		// This group's ids are 1 and 2, not 0 and 1, so labelStyleIndex is stored as 1 or 2.
		styleGroup.addButton(new PlaneButton(0.25f, 4, "C, D, E, ... C, ...", null, engine.getTextureCache(), engine.getFontManager()), 1);
		styleGroup.addButton(new PlaneButton(0.25f, 4, "C4, D4, E4, ... C5, ...", null, engine.getTextureCache(), engine.getFontManager()), 2);
		styleGroup.selectIndex(SettingsHolder.settings.labelStyleIndex);
		styleGroup.layout();

		// Only the back button gets this menu as its pick listener; the radio buttons report
		// through the group's onSelected instead.
		this.backButton = new PlaneButton(0.25f, 4, "Back", this, engine.getTextureCache(), engine.getFontManager());
		backButton.setTranslation(0.0f, -1.25f, 0.0f);
		
		// The overlay, groups and back button are attached while the engine lock is held, as
		// activate and deactivate also do.
		engine.lockRender(); {
			this.addChild(bgGroups);
			this.addChild(labelsGroup);
			this.addChild(styleGroup);
			this.addChild(this.backButton);
		} engine.unlockRender();
		
		// The menu starts hidden and is only shown by activate.
		this.setVisible(false);
	}
	
	/** {@inheritDoc} */
	@Override public void onSelected(RadioButtonGroup group, int selIndex) {
		// The index goes to whichever group fired, and the settings are saved on every change.
		if (group == labelsGroup)
			SettingsHolder.settings.labelsIndex = selIndex;
		else if (group == styleGroup)
			SettingsHolder.settings.labelStyleIndex = selIndex;
		
		// The same "Settings" file is read by MainMenu. If it cannot be opened, only a stack trace
		// is printed and the new value stays in memory unsaved.
		try {
			SettingsHolder.settings.save(this.context.openFileOutput("Settings", Context.MODE_PRIVATE));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	@Override public void onPickDown(AbstractButton btn) {
		/// Do nothing.
	}

	/** {@inheritDoc} */
	@Override public void onPickUp(AbstractButton btn) {
		// Message 101 goes to the owner's handler; AccidentalsMenu uses 100 for its back button.
		if (btn == this.backButton)
			this.handler.sendEmptyMessage(101);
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
			labelsGroup.setAllEnabled(true);
			styleGroup.setAllEnabled(true);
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
			labelsGroup.setAllEnabled(false);
			styleGroup.setAllEnabled(false);
			this.scene.unregister(this.backButton);
		}
	}
}
