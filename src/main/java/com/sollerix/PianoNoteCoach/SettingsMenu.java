/*
 * Builds a settings screen as a scene group: radio groups for displayed octaves and screensaver
 * timeout, plus Back, Key Signature, Key Labels and a Learn Stage toggle, all seeded from
 * SettingsHolder.settings. Radio selections and the toggle write straight into the shared settings
 * and save them to the private "Settings" file. show() and hide() insert or remove this node and
 * enable or disable its controls. The first show() also creates the two sub menus and a Handler
 * that routes their return messages back here. Opening a sub menu hides this menu, and a
 * KEY_SIGNATURES or KEY_LABELS message deactivates that sub menu and shows this menu again.
 */
package com.sollerix.PianoNoteCoach;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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

/**
 * Handler.Callback receives the sub menus' return messages, SelectionListener the radio group
 * choices, and PickListener the button releases.
 */
public final class SettingsMenu extends GroupNode implements Handler.Callback, SelectionListener, PickListener
{	
	// ------------ Construction ------------

	public SettingsMenu(MenuRenderer scene, TouchHandler stage, Handler messageHandler, Context context) {
		super();

		m_scene = scene;
		m_stage = stage;
		// The caller's handler, used only to report that Back was released; the sub menus get
		// their own handler.
		m_uiHandler = messageHandler;
		m_context = context;

		// Set transformation
		setTranslationZ(-5);

		// Create background
		final float scale = CurveMath.slopeAt(m_scene, getTranslationZ());
		// Multiplies the larger viewport side by the scale at this menu's depth, so the background
		// is a square of that size.
		final float maxSize = Math.max(m_scene.getViewportWidth() * scale, m_scene.getViewportHeight() * scale);
		final Plane background = new Plane(maxSize, maxSize);
		background.setTexture(m_scene.getTextureCache().getTextureId("MenuBG"), false, false);
		addChild(background);

		// Sits at the same y offset of -0.4 as the two radio groups.
		final Plane backgroundGroup = new Plane(5, 2.2f);
		backgroundGroup.setTranslationY(-0.4f);
		backgroundGroup.setTexture(m_scene.getTextureCache().getTextureId("MenuGroupsBG"), true, false);

		// Octave range setting
		octaveMenu = new RadioButtonGroup(m_scene.getTextureCache(), m_stage, Orientation.VERTICAL, this);
		octaveMenu.setTranslationY(-0.4f);
		octaveMenu.setTranslationX(-1.5f);
		octaveMenu.setTitle(m_scene.getFontManager().layout("Displayed Octaves", 0.125f));
		// The second argument is the item index that onSelected reports and selectIndex matches.
		// Automatic uses 3, skipping 2, so octavesIndex takes the values 0, 1 or 3.
		octaveMenu.addButton(new PlaneButton(0.25f, 4, "Two Octaves", null, m_scene.getTextureCache(), m_scene.getFontManager()), 0);
		octaveMenu.addButton(new PlaneButton(0.25f, 4, "Four Octaves", null, m_scene.getTextureCache(), m_scene.getFontManager()), 1);
		octaveMenu.addButton(new PlaneButton(0.25f, 4, "Automatic", null, m_scene.getTextureCache(), m_scene.getFontManager()), 3);
		// octavesIndex is read back as a button index of this group.
		octaveMenu.selectIndex(SettingsHolder.settings.octavesIndex);
		// Called after every button is added and the stored index is selected.
		octaveMenu.layout();

		// Screensaver timeout setting
		timeoutMenu = new RadioButtonGroup(m_scene.getTextureCache(), m_stage, Orientation.VERTICAL, this);
		timeoutMenu.setTranslationY(-0.4f);
		timeoutMenu.setTranslationX(1.5f);
		timeoutMenu.setTitle(m_scene.getFontManager().layout("Screensaver Timeout", 0.125f));
		// timeoutIndex stores these indices 0..3.
		timeoutMenu.addButton(new PlaneButton(0.25f, 4, "10 s", null, m_scene.getTextureCache(), m_scene.getFontManager()), 0);
		timeoutMenu.addButton(new PlaneButton(0.25f, 4, "20 s", null, m_scene.getTextureCache(), m_scene.getFontManager()), 1);
		timeoutMenu.addButton(new PlaneButton(0.25f, 4, "30 s", null, m_scene.getTextureCache(), m_scene.getFontManager()), 2);
		timeoutMenu.addButton(new PlaneButton(0.25f, 4, "60 s", null, m_scene.getTextureCache(), m_scene.getFontManager()), 3);
		// timeoutIndex is read back as a button index of this group, 0 to 3.
		timeoutMenu.selectIndex(SettingsHolder.settings.timeoutIndex);
		timeoutMenu.layout();

		// Back button
		m_backButton = new PlaneButton(0.25f, 4, "Back", this, m_scene.getTextureCache(), m_scene.getFontManager());
		// All buttons share x 0 and stack at y 0.15 (Learn), -0.15 (Labels), -0.45 (Signature) and
		// -1.25 (Back).
		m_backButton.setTranslation(0, -1.25f, 0);

		// Key Signature button
		m_signatureButton = new PlaneButton(0.25f, 4, "Key Signature", this, m_scene.getTextureCache(), m_scene.getFontManager());
		m_signatureButton.setTranslation(0, -0.45f, 0);
		
		// Key Labels button
		m_labelsButton = new PlaneButton(0.25f, 4, "Key Labels", this, m_scene.getTextureCache(), m_scene.getFontManager());
		m_labelsButton.setTranslation(0, -0.15f, 0);

		// Learn Stage On/Off button
		m_learnButton = new PlaneButton(0.25f, 4, "Learn Stage", this, m_scene.getTextureCache(), m_scene.getFontManager());
		m_learnButton.setTranslation(0, 0.15f, 0);
		// As a toggle, its selected state flips on each release and is read in onPickUp.
		m_learnButton.makeToggle();
		// The toggle starts from learnStage; onPickUp writes its state back.
		m_learnButton.setSelected(SettingsHolder.settings.learnStage);

		// Add new scene objects while rendering is locked
		m_scene.lockRender();
		{
			addChild(backgroundGroup);
			addChild(octaveMenu);
			addChild(timeoutMenu);
			addChild(m_backButton);
			addChild(m_learnButton);
			addChild(m_signatureButton);
			addChild(m_labelsButton);
		}
		// The controls are built outside the lock; only attaching them to this group is done while
		// rendering is locked.
		m_scene.unlockRender();

		// Hidden initially
		setVisible(false);
	}

	// ------------ State & Change ------------

	@Override
	public final void onSelected(RadioButtonGroup sender, int itemIndex)
	{
		// Settings changed
		if (sender == timeoutMenu)
			SettingsHolder.settings.timeoutIndex = itemIndex;
		else
			if (sender == octaveMenu)
				SettingsHolder.settings.octavesIndex = itemIndex;

		// Saves after every selection. A FileNotFoundException is only printed, so the new value
		// stays in memory but is not stored.
		try {
			// Serialize new settings
			SettingsHolder.settings.save(m_context.openFileOutput("Settings", Context.MODE_PRIVATE));
		} catch (FileNotFoundException e) {
			// Serialization failed
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when a visible sub menu takes the back key; its return is posted to this menu's
	 * own handler and handled later. Before the first show() both sub menus are null, so this
	 * returns false.
	 */
	public final boolean handleBackKey()
	{
		if ((m_accidentalsMenu != null) && m_accidentalsMenu.isVisible())
			m_messageHandler.sendEmptyMessage(KEY_SIGNATURES);
		else
			if ((m_keyLabelsMenu != null) && m_keyLabelsMenu.isVisible())
				m_messageHandler.sendEmptyMessage(KEY_LABELS);
			else
				return false;

		return true;
	}

	public final void show()
	{
		// The m_active guard makes repeated calls do nothing, so buttons are never registered
		// twice.
		if (!m_active)
		{
			m_active = true;

			// Create sub menus on demand
			if (m_messageHandler == null)
			{
				// A null m_messageHandler marks that the sub menus do not exist yet. A Handler
				// built without a Looper binds to the calling thread's Looper, so the first show()
				// must run on such a thread.
				m_messageHandler = new Handler(this);
				m_accidentalsMenu = new AccidentalsMenu(m_scene, m_stage, m_messageHandler, m_context);
				m_keyLabelsMenu = new KeyLabelsMenu(m_scene, m_stage, m_messageHandler, m_context);
			}

			// Activate the settings menu
			m_scene.lockRender();
			{
				setVisible(true);
				// Inserted at index 0 of the scene's nodes.
				m_scene.insertNode(this, 0);
			}
			m_scene.unlockRender();

			// Enable input
			timeoutMenu.setAllEnabled(true);
			octaveMenu.setAllEnabled(true);
			// The buttons get touch input only while registered, so hide() must unregister exactly
			// these four.
			m_stage.register(m_backButton);
			m_stage.register(m_signatureButton);
			m_stage.register(m_labelsButton);
			m_stage.register(m_learnButton);			
        }
	}
	
	public final void hide()
	{
		// Mirrors show(); the sub menus and their handler are kept for the next show().
		if (m_active)
		{
			m_active = false;

			// Deactivate the settings menu
			m_scene.lockRender();			
			{
		        setVisible(false);
				m_scene.removeNode(this);
			}
			m_scene.unlockRender();

			// Disable input
			timeoutMenu.setAllEnabled(false);
			octaveMenu.setAllEnabled(false);
			m_stage.unregister(m_backButton);
			m_stage.unregister(m_signatureButton);
			m_stage.unregister(m_labelsButton);
			m_stage.unregister(m_learnButton);
		}
	}	

	/**
	 * Press-down is ignored; every action happens on release.
	 */
	@Override
	public final void onPickDown(AbstractButton sender)
	{
	}

	@Override
	public final void onPickUp(AbstractButton sender)
	{
		if (sender == m_backButton)
			// Notify the UI handler
			m_uiHandler.sendEmptyMessage(1);
		else
			if (sender == m_signatureButton)
			{
				// Key signature sub menu
				m_scene.lockRender();
				// Hiding this menu and activating the sub menu happen under one render lock.
				hide();
				m_accidentalsMenu.activate();
				m_scene.unlockRender();
			}
			else
				if (sender == m_labelsButton)
				{
					// Key labels sub menu
					m_scene.lockRender();
					hide();
					m_keyLabelsMenu.activate();
					m_scene.unlockRender();
				}
				else
					if (sender == m_learnButton)
					{
						// The toggle has already flipped by release, so its state is copied into
						// the settings and saved.
						SettingsHolder.settings.learnStage = m_learnButton.isSelected();
						try {
							// Serialize setting
							SettingsHolder.settings.save(m_context.openFileOutput("Settings", Context.MODE_PRIVATE));
						} catch (FileNotFoundException e) {
							// Serialization failed
							e.printStackTrace();
						}
					}
	}

	/**
	 * Runs on m_messageHandler's thread and returns true for every message; codes other than the
	 * two constants do nothing.
	 */
	@Override
	public final boolean handleMessage(Message msg)
	{
		if (msg.what == KEY_SIGNATURES)
		{
			m_scene.lockRender();
			m_accidentalsMenu.deactivate();
			show();
			m_scene.unlockRender();
		}
		else
			if (msg.what == KEY_LABELS)
			{
				m_scene.lockRender();
				m_keyLabelsMenu.deactivate();
				show();
				m_scene.unlockRender();
			}
		
		return true;
	}

	/**
	 * True while this menu is active or either sub menu is active. Sub menus
	 * count only after the first show() created them.
	 */
	public final boolean isActive()
	{
		return
			(m_active || ((m_accidentalsMenu != null) && m_accidentalsMenu.isActive()) || ((m_keyLabelsMenu != null) && m_keyLabelsMenu.isActive()));
	}

	// ------------ Member Variables ------------

	// Scene managers
	private MenuRenderer m_scene = null;
	private TouchHandler m_stage = null;
	private Handler m_uiHandler = null;
	private Context m_context = null;

	// Controls
	private boolean m_active = false;

	// Main menu
	private RadioButtonGroup octaveMenu, timeoutMenu;
	private PlaneButton m_backButton = null, m_signatureButton = null, m_labelsButton = null, m_learnButton = null;

	// Sub menus
	private AccidentalsMenu m_accidentalsMenu = null;
	private KeyLabelsMenu m_keyLabelsMenu = null;
	/**
	 * Created lazily by the first show(); stays null until then.
	 */
	private Handler m_messageHandler = null;

	// Messages
	private static final int
		KEY_SIGNATURES = 0x64,
		KEY_LABELS     = 0x65;
}
