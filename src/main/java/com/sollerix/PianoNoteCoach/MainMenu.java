package com.sollerix.PianoNoteCoach;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.gl.scene.AbstractButton;
import com.gl.scene.ButtonGroupLayout;
import com.gl.scene.GeometryUtils;
import com.gl.scene.GroupNode;
import com.gl.scene.Model3D;
import com.gl.scene.Orientation;
import com.gl.scene.PickListener;
import com.gl.scene.Plane;
import com.gl.scene.PlaneButton;
import com.gl.scene.TextureRenderer;
import com.gl.scene.TouchHandler;
import com.a.timer.TimerTaskAdapter;
import com.a.timer.TickListener;
import com.a.notation.Clef;
import com.sollerix.menu.MenuRenderer;

import java.io.FileNotFoundException;
import java.util.Timer;

/** The {@link Model3D} to present menu items to the user. */
public final class MainMenu extends GroupNode implements Handler.Callback, PickListener, TickListener {
	/** The engine. */
	private MenuRenderer engine = null;
	/** The scene. */
	private TouchHandler scene = null;
	/** The handler to send messages when leaving the menu. */
	private Handler handler = null;
	/** The front end handler. */
	private Handler uiHandler = null;
	/** The activity context. */
	private Context context = null;
	
	/** Whether first initialization stage was complete. */
	private boolean loaded = false;
	/** The timer to perform second initialization stage. */
	private Timer timer = new Timer();
	
	/** The group of beginner levels. */
	private ButtonGroupLayout levelGroup;
	/** The group of advanced levels. */
	private ButtonGroupLayout trebleGroup;
	/** The group of expert levels. */
	private ButtonGroupLayout expertGroup;

	/** The label to show the application version. */
	private TextureRenderer versionLabel = null;
	/** The button to select treble octave. */
	private PlaneButton trebleOctaveButton = null;
	/** The button to select the high treble octave. */
	private PlaneButton trebleHighButton = null;
	/** The button to select bass octave. */
	private PlaneButton bassOctaveButton = null;
	/** The button to select the low bass octave. */
	private PlaneButton bassLowButton = null;
	/** The button to select treble few octaves. */
	private PlaneButton trebleAdvancedButton = null;
	/** The button to select bass level. */
	private PlaneButton bassAdvancedButton = null;
	/** The button to select the mixed level. */
	private PlaneButton mixedButton = null;
	/** The button to select 4 octaves level. */
	private PlaneButton fourOctavesButton = null;
	/** The button to select the overlapping staffs level. */
	private PlaneButton overlappingButton = null;
	/** The button to select the random position level. */
	private PlaneButton randomPositionButton = null;
	/** The button to cancel the menu. */
	private PlaneButton cancelButton = null;
	/** The button to select options. */
	private PlaneButton optionsButton = null;
	/** The options menu. */
	private SettingsMenu settingsMenu = null;
	
	/** The settings to return to the front end. */
	private PianoSettings settings = new PianoSettings();
	
	/** Constructs this object. */
	public MainMenu(MenuRenderer engine, TouchHandler scene, Handler handler, Context context) {
		this.engine = engine;
		this.scene = scene;
		this.handler = handler;
		this.context = context;
		// This handler has this menu as its callback, so messages sent to it by SettingsMenu
		// arrive in handleMessage. It binds to the looper of the constructing thread.
		this.uiHandler = new Handler(this);

		this.setTranslationZ(-5.0f);
		float ratio = CurveMath.slopeAt(engine, this.getTranslationZ());
		final float bgWidth = ratio * engine.getViewportWidth();
		final float bgHeight = ratio * engine.getViewportHeight();
	
		/// Activate background texture rendering.
		Plane bg = new Plane(Math.max(bgWidth, bgHeight), Math.max(bgWidth, bgHeight));
		bg.setTexture(engine.getTextureCache().getTextureId("MenuBG"), false, false);
		addChild(bg);

		// Only the background exists at this point. The timer calls onTick every 100 ms, after a
		// 100 ms delay, until the second stage is built.
		this.setVisible(false);

		/// Wait before instantiating the second part of the menu.
		this.timer.schedule(new TimerTaskAdapter(this), 100, 100);
	}
	
	/**
	 * Returns the current settings.
	 * @return The current settings.
	 */
	public PianoSettings getSettings() {
		// This always returns the same instance, and onPickUp overwrites its fields in place, so a
		// caller holding it sees later picks.
		return this.settings;
	}

	/** Activates this menu. */
	public void refreshMenu() {
		// settingsMenu stays null until onTick has built the second stage.
		final boolean menuVisible = this.settingsMenu != null && this.settingsMenu.isActive();
		
		// Before loading, only the background is shown, since the buttons do not exist yet. The
		// else branch sends message 1 when the submenu is showing and handleBackKey returns false.
		if (!this.isVisible() && !menuVisible) {
			if (!this.loaded) {
				this.engine.lockRender(); {
					setVisible(true);
					this.engine.insertNode(this, 0);
				}	this.engine.unlockRender();
			} else {
				this.engine.lockRender(); {
					this.setVisible(true);
					this.cancelButton.setVisible(true);
					this.engine.insertNode(this, 0);
				} this.engine.unlockRender();
			
				this.scene.register(this.trebleOctaveButton);
				this.scene.register(this.trebleHighButton);
				this.scene.register(this.bassOctaveButton);
				this.scene.register(this.bassLowButton);
				this.scene.register(this.trebleAdvancedButton);
				this.scene.register(this.bassAdvancedButton);
				this.scene.register(this.mixedButton);
				this.scene.register(this.fourOctavesButton);
				this.scene.register(this.overlappingButton);
				this.scene.register(this.randomPositionButton);
				this.scene.register(this.cancelButton);
				this.scene.register(this.optionsButton);
			}
		} else if (menuVisible && !this.settingsMenu.handleBackKey())
			this.uiHandler.sendEmptyMessage(1);
	}

	/** Deactivates this menu. */
	public void hideMenu() {
		// This does nothing until loaded, because the buttons it unregisters are still null before
		// then.
		if (this.isVisible() && this.loaded) {
			this.engine.lockRender(); {
				this.setVisible(false);
				this.engine.removeNode(this);
			} this.engine.unlockRender();
			
			this.scene.unregister(this.trebleOctaveButton);
			this.scene.unregister(this.trebleHighButton);
			this.scene.unregister(this.bassOctaveButton);
			this.scene.unregister(this.bassLowButton);
			this.scene.unregister(this.trebleAdvancedButton);
			this.scene.unregister(this.bassAdvancedButton);
			this.scene.unregister(this.mixedButton);
			this.scene.unregister(this.fourOctavesButton);
			this.scene.unregister(this.overlappingButton);
			this.scene.unregister(this.randomPositionButton);
			this.scene.unregister(this.cancelButton);
			this.scene.unregister(this.optionsButton);
		}
	}
	
	/** {@inheritDoc} */
	@Override public void onPickDown(final AbstractButton btn) {
		/// Do nothing.
	}

	/** {@inheritDoc} */
	@Override public void onPickUp(AbstractButton btn) {
		// High minus low is 12 for the first, third and fourth beginner ranges, 11 for the second,
		// and 23 for advanced treble. It is 47 for all expert levels.
		if (btn == trebleOctaveButton) {
			settings.mode = PlayMode.Practice;
			settings.noteIndex = 0;
			settings.lowNote = 39;
			settings.highNote = 51;
			settings.rangeSize = 2;
			settings.randomRange = false;
			settings.clef = Clef.TrebleClef;
			// autoOctave is set only when octavesIndex is 0 or 3. The expert levels always clear it.
			settings.autoOctave = SettingsHolder.settings.octavesIndex == 0 || SettingsHolder.settings.octavesIndex == 3;
		} else if (btn == trebleHighButton) {
			settings.mode = PlayMode.Practice;
			settings.noteIndex = 0;
			settings.lowNote = 51;
			settings.highNote = 62;
			settings.rangeSize = 2;
			settings.randomRange = false;
			settings.clef = Clef.TrebleClef;
			settings.autoOctave = SettingsHolder.settings.octavesIndex == 0 || SettingsHolder.settings.octavesIndex == 3;
		} else if (btn == bassOctaveButton) {
			settings.mode = PlayMode.Practice;
			settings.noteIndex = 0;
			settings.lowNote = 27;
			settings.highNote = 39;
			settings.rangeSize = 2;
			settings.randomRange = false;
			settings.clef = Clef.BassClef;
			settings.autoOctave = SettingsHolder.settings.octavesIndex == 0 || SettingsHolder.settings.octavesIndex == 3;
		} else if (btn == bassLowButton) {
			settings.mode = PlayMode.Practice;
			settings.noteIndex = 0;
			settings.lowNote = 15;
			settings.highNote = 27;
			settings.rangeSize = 2;
			settings.randomRange = false;
			settings.clef = Clef.BassClef;
			settings.autoOctave = SettingsHolder.settings.octavesIndex == 0 || SettingsHolder.settings.octavesIndex == 3;
		} else if (btn == trebleAdvancedButton) {
			settings.mode = PlayMode.Practice;
			settings.noteIndex = 1;
			settings.lowNote = 39;
			settings.highNote = 62;
			settings.rangeSize = 2;
			settings.randomRange = false;
			settings.clef = Clef.TrebleClef;
			settings.autoOctave = SettingsHolder.settings.octavesIndex == 0 || SettingsHolder.settings.octavesIndex == 3;
		} else if (btn == bassAdvancedButton) {
			settings.mode = PlayMode.Practice;
			settings.noteIndex = 1;
			// lowNote is set last because it depends on autoOctave, giving 17 when autoOctave is
			// set and 15 otherwise. Moving it up would use the previous pick's autoOctave.
			settings.highNote = 39;
			settings.rangeSize = 2;
			settings.randomRange = false;
			settings.clef = Clef.BassClef;
			settings.autoOctave = SettingsHolder.settings.octavesIndex == 0 || SettingsHolder.settings.octavesIndex == 3;
			settings.lowNote = settings.autoOctave? (15 + 2): 15;
		} else if (btn == mixedButton) {
			settings.mode = PlayMode.Practice;
			settings.noteIndex = 1;
			settings.lowNote = 27;
			settings.highNote = 50;
			settings.rangeSize = 2;
			settings.randomRange = false;
			settings.clef = Clef.TrebleClef;
			settings.autoOctave = SettingsHolder.settings.octavesIndex == 0 || SettingsHolder.settings.octavesIndex == 3;
		} else if (btn == fourOctavesButton) {
			settings.mode = PlayMode.Practice;
			settings.noteIndex = 2;
			settings.lowNote = 15;
			settings.highNote = 62;
			settings.rangeSize = 2;
			settings.randomRange = false;
			settings.clef = Clef.TrebleClef;
			settings.autoOctave = false;
		} else if (btn == overlappingButton) {
			settings.mode = PlayMode.Practice;
			settings.noteIndex = 2;
			settings.lowNote = 15;
			settings.highNote = 62;
			// Overlapping and random position differ only in randomRange. Both use rangeSize 4
			// with an undefined clef.
			settings.rangeSize = 4;
			settings.randomRange = false;
			settings.clef = Clef.Undefined;		
			settings.autoOctave = false;
		} else if (btn == randomPositionButton) {
			settings.mode = PlayMode.Practice;
			settings.noteIndex = 2;
			settings.lowNote = 15;
			settings.highNote = 62;
			settings.rangeSize = 4;
			settings.randomRange = true;
			settings.clef = Clef.Undefined;	
			settings.autoOctave = false;
		} else if (btn == cancelButton) {
			// Cancel returns early, so the settings stay as they were, message 1 is not sent and
			// the cancel button is not attached.
			this.handler.sendEmptyMessage(2);
			return;
		} else if (btn == optionsButton) {
			// The hide and the show happen under one engine lock. settingsMenu is non-null
			// here, since the options button only exists after onTick. The early return leaves the
			// settings untouched and sends no message.
			this.engine.lockRender(); {
				this.hideMenu();
				this.settingsMenu.show();
			} this.engine.unlockRender();
			return;
		}
		
		// Message 1 tells the owner to start with the settings just filled in.
		this.handler.sendEmptyMessage(1);
		
		// The cancel button is attached, hidden, only after the first level pick. refreshMenu
		// makes it visible, so the first showing of the menu has no Cancel.
		if (this.indexOfChild(this.cancelButton) < 0) {
			this.cancelButton.setVisible(false);
			this.addChild(this.cancelButton);
		}
	}
	
	/** {@inheritDoc} */
	@Override public void onTick() {
		// The timer is cancelled and cleared on the first tick after the threshold, so the second
		// stage is built at most once. The loaded flag guards it as well.
		if (this.engine.isThresholdReached()) {
			this.timer.cancel();
			this.timer = null;
			
			if (!this.loaded) {
				try {
					// If the file is missing, a stack trace is printed and SettingsHolder.settings keeps
					// whatever values it already had.
					SettingsHolder.settings.load(this.context.openFileInput("Settings"));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				Plane bgGroups = new Plane(5.0f, 2.2f);
				bgGroups.setTranslationY(-0.4f);
				bgGroups.setTexture(this.engine.getTextureCache().getTextureId("MenuGroupsBG"), true, false);

				// The version stays empty if the package lookup fails.
				String revisionText = "";
				this.versionLabel = new TextureRenderer(this.engine.getFontManager());
				try {
					revisionText = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					/// Do nothing.
				}
				this.versionLabel.setText(revisionText, 0.12f, GeometryUtils.colorToBuffer(0xFFFFFFFF));
				this.versionLabel.setTranslation(2.35f, -1.35f, 0.0f);
				
				this.levelGroup = new ButtonGroupLayout(this.engine.getTextureCache(), Orientation.VERTICAL);
				this.levelGroup.setTranslationY(-0.4f);
				this.levelGroup.setTitle(this.engine.getFontManager().layout("Beginner, 1 Octave", 0.125f));
				this.trebleOctaveButton = new PlaneButton(0.25f, 4, "Treble Clef  (C4 - C5)", this, this.engine.getTextureCache(), this.engine.getFontManager());
				this.trebleHighButton = new PlaneButton(0.25f, 4, "Treble Clef  (C5 - B5)", this, this.engine.getTextureCache(), this.engine.getFontManager());
				this.bassOctaveButton = new PlaneButton(0.25f, 4, "Bass Clef  (C3 - C4)", this, this.engine.getTextureCache(), this.engine.getFontManager());
				this.bassLowButton = new PlaneButton(0.25f, 4, "Bass Clef  (C2 - C3)", this, this.engine.getTextureCache(), this.engine.getFontManager());
				this.levelGroup.addButton(this.trebleOctaveButton);
				this.levelGroup.addButton(this.trebleHighButton);
				this.levelGroup.addButton(this.bassOctaveButton);
				this.levelGroup.addButton(this.bassLowButton);
				this.levelGroup.layout();
				this.levelGroup.setTranslationX(-1.6f);
				
				this.trebleGroup = new ButtonGroupLayout(this.engine.getTextureCache(), Orientation.VERTICAL);
				this.trebleGroup.setTitle(this.engine.getFontManager().layout("Advanced, 2 Octaves", 0.125f));
				this.trebleAdvancedButton = new PlaneButton(0.25f, 4, "Treble Clef", this, this.engine.getTextureCache(), this.engine.getFontManager());
				this.bassAdvancedButton = new PlaneButton(0.25f, 4, "Bass Clef", this, this.engine.getTextureCache(), this.engine.getFontManager());
				this.mixedButton = new PlaneButton(0.25f, 4, "Mixed", this, this.engine.getTextureCache(), this.engine.getFontManager());
				this.trebleGroup.addButton(this.trebleAdvancedButton);
				this.trebleGroup.addButton(this.bassAdvancedButton);
				this.trebleGroup.addButton(this.mixedButton);
				this.trebleGroup.layout();
				
				this.expertGroup = new ButtonGroupLayout(this.engine.getTextureCache(), Orientation.VERTICAL);
				this.expertGroup.setTitle(this.engine.getFontManager().layout("Expert, 4 Octaves", 0.125f));
				this.fourOctavesButton = new PlaneButton(0.25f, 4, "4 Octaves", this, this.engine.getTextureCache(), this.engine.getFontManager());
				this.overlappingButton = new PlaneButton(0.25f, 4, "Overlapping Staffs", this, this.engine.getTextureCache(), this.engine.getFontManager());
				this.randomPositionButton = new PlaneButton(0.25f, 4, "Random Position", this, this.engine.getTextureCache(), this.engine.getFontManager());
				this.expertGroup.addButton(this.fourOctavesButton);
				this.expertGroup.addButton(this.overlappingButton);
				this.expertGroup.addButton(this.randomPositionButton);
				this.expertGroup.layout();
				this.expertGroup.setTranslationX(1.6f);
				
				// This centres the group vertically on levelGroup: y = levelY + (a - b) / 2. With
				// levelY -0.4, a = 2.0 and b = 1.5, that gives y = -0.15.
				this.trebleGroup.setTranslationY(this.levelGroup.getTranslationY() + (this.levelGroup.getLayoutHeight() - this.trebleGroup.getLayoutHeight()) / 2.0f);
				this.expertGroup.setTranslationY(this.levelGroup.getTranslationY() + (this.levelGroup.getLayoutHeight() - this.expertGroup.getLayoutHeight()) / 2.0f);
				
				// The cancel button is created here but only attached in onPickUp.
				this.cancelButton = new PlaneButton(0.25f, 4, "Cancel", this, this.engine.getTextureCache(), this.engine.getFontManager());
				this.cancelButton.setTranslation(1.6f, -1.25f, 0.0f);
				this.optionsButton = new PlaneButton(0.25f, 4, "Options", this, this.engine.getTextureCache(), this.engine.getFontManager());
				this.optionsButton.setTranslation(0.0f, -1.25f, 0.0f);
				
				// SettingsMenu gets uiHandler, not handler, so its messages come back to
				// handleMessage here.
				this.settingsMenu = new SettingsMenu(this.engine, this.scene, this.uiHandler, this.context);
				this.engine.lockRender(); {
					this.addChild(bgGroups);
					this.addChild(this.versionLabel);
					this.addChild(this.levelGroup);
					this.addChild(this.trebleGroup);
					this.addChild(this.expertGroup);
					this.addChild(this.optionsButton);
				} this.engine.unlockRender();
				// Set only now that every button exists, for refreshMenu and hideMenu on the UI
				// thread.
				this.loaded = true;
				
				/// Update visibility flag once more to start rendering the ready menu.
				if (this.isVisible()) {
					this.engine.lockRender(); {
						this.setVisible(false);
						this.engine.removeNode(this);
					} this.engine.unlockRender();
				
					this.refreshMenu();
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override public boolean handleMessage(Message msg) {
		// Only message 1 is acted on, but every message is reported as handled. It closes the
		// submenu and shows this menu again.
		if (msg.what == 1) {
			this.engine.lockRender(); {
				this.settingsMenu.hide();
				this.refreshMenu();
			} this.engine.unlockRender();
			
			// The expert buttons are disabled while octavesIndex is 0. This is only updated when
			// message 1 arrives.
			final boolean noNotes = SettingsHolder.settings.octavesIndex == 0;
			this.fourOctavesButton.setDisabled(noNotes);
			this.overlappingButton.setDisabled(noNotes);
			this.randomPositionButton.setDisabled(noNotes);
		}
		return true;
	}
}
