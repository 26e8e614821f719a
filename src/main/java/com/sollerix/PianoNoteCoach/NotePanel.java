/*
 * A scene-graph group that turns playback callbacks into on-screen text. It holds three text
 * labels, two time displays and a divider, placed once in the constructor. Each text callback sets
 * the new text and then rebuilds that label's framebuffer. onComplete tears the label children
 * down again. All entry points lock the panel, so a callback arriving from playback cannot change
 * a label while render is walking the children.
 */
package com.sollerix.PianoNoteCoach;

import com.a.playback.PlaybackCallback;
import com.gl.scene.Dimensions;
import com.gl.scene.GroupNode;
import com.gl.scene.MatrixGrabber;
import com.gl.scene.TextLayout;
import com.gl.scene.TextureRenderer;
import com.gl.scene.TimeDisplay;

import javax.microedition.khronos.opengles.GL10;

/**
 * Status panel with three labels stacked at y 0.6, 0.3 and 0. The two indicators sit on either
 * side of a "/" divider at y -0.6. Methods are synchronized so playback callbacks and render() do
 * not interleave.
 */
public final class NotePanel extends GroupNode implements PlaybackCallback {

   private TextureRenderer titleLabel;
   private TextureRenderer composerLabel;
   private TextureRenderer notesLabel;
   private TimeDisplay durationDisplay;
   private TimeDisplay progressDisplay;
   /**
    * Kept so that the framebuffers can be rebuilt after any later text change.
    */
   private Dimensions dimensions = null;
   /**
    * Returned by the getters only; layout uses fixed offsets instead.
    */
   private float width, height;

   /**
    * tl is shared by every text node; fbw is kept for framebuffer rebuilds.
    */
   public NotePanel(TextLayout tl, Dimensions fbw, float w, float h) {

      dimensions = fbw;

      width = w;

      height = h;

      titleLabel = new TextureRenderer(tl);
      composerLabel = new TextureRenderer(tl);
      notesLabel = new TextureRenderer(tl);

      titleLabel.setTranslationY(0.6f);
      composerLabel.setTranslationY(0.3f);
      notesLabel.setTranslationY(0);

      // The divider's text is fixed here and never changes.
      TextureRenderer divider = new TextureRenderer("/", tl);

      divider.setTranslationY(-0.6f);

      durationDisplay = new TimeDisplay(tl);
      durationDisplay.setTranslationY(-0.6f);
      // Right of the divider, offset by half its own width so its centre clears the slash.
      durationDisplay.setTranslationX((divider.getTranslationX() + divider.getWidth()) + durationDisplay.getWidth() / 2f);

      progressDisplay = new TimeDisplay(tl);
      progressDisplay.setTranslationY(-0.6f);
      // Mirror of the duration placement, to the left. For example, a divider at x 0 with width
      // 0.2 and a display width of 0.4 puts this display at 0 − 0.2 − 0.2 = −0.4.
      progressDisplay.setTranslationX((divider.getTranslationX() - divider.getWidth()) - progressDisplay.getWidth() / 2f);

      // Every node is attached once here; later callbacks change their contents but do not re-add
      // them.
      addChild(titleLabel);
      addChild(composerLabel);
      addChild(notesLabel);
      addChild(durationDisplay);
      addChild(progressDisplay);
      addChild(divider);
   }

   public final synchronized float getHeight() {
      return height;
   }

   public final synchronized float getWidth() {
      return width;
   }

   /**
    * Must follow any text change, because each label renders from its own framebuffer.
    */
   public final synchronized void initFramebuffers() {
      // One lock covers all three rebuilds, so a callback cannot swap a label's text between them.
      Dimensions d = dimensions;
      titleLabel.initFramebuffer(60, d);
      composerLabel.initFramebuffer(60, d);
      notesLabel.initFramebuffer(60, d);
   }

   @Override
   public final synchronized void onDuration(int seconds) {
      // Unlike progress, the duration is set every time, even when it is unchanged.
      durationDisplay.setValue(seconds);
   }

   @Override
   public final synchronized void onProgressChanged(int seconds) {
      // Skips redundant updates when the same second is reported again.
      if (progressDisplay.getValue() != seconds)
         progressDisplay.setValue(seconds);
   }

   @Override
   public final synchronized void onTitle(String title) {
      // The text is set before the framebuffer is rebuilt; the reverse order would keep the old
      // text on screen.
      titleLabel.setText(title, 0.3f);
      titleLabel.initFramebuffer(60, dimensions);
   }

   @Override
   public final synchronized void onComposer(String composer) {
      composerLabel.setText(composer, 0.3f);
      composerLabel.initFramebuffer(60, dimensions);
   }

   @Override
   public final synchronized void onNotes(String notes) {
      // Smaller text than the other labels, so a 30 framebuffer size is used instead of 60.
      notesLabel.setText(notes, 0.15f);
      // The rebuild follows the text change here as well.
      notesLabel.initFramebuffer(30, dimensions);
   }

   @Override
   public final synchronized void render(GL10 gl, boolean checkQuality, boolean gl11, boolean renderToTexture, boolean alwaysLoadMatrix,
            MatrixGrabber matrixGrabber) {
      // Overridden only to take the panel lock for the whole traversal.
      super.render(gl, checkQuality, gl11, renderToTexture, alwaysLoadMatrix, matrixGrabber);
   }

   @Override
   public final synchronized void onComplete() {
      // Only the labels own framebuffers; the indicators and the divider are left as they are.
      titleLabel.removeAllChildren();
      // Removal happens under the lock, so render never sees a label half cleared.
      composerLabel.removeAllChildren();
      notesLabel.removeAllChildren();
   }
}
