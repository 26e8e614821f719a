package com.sollerix.PianoNoteCoach;

import com.a.playback.PlaybackCallback;
import com.gl.scene.Dimensions;
import com.gl.scene.GroupNode;
import com.gl.scene.MatrixStack;
import com.gl.scene.TextLayout;
import com.gl.scene.TextureRenderer;
import com.gl.scene.TimeDisplay;

import javax.microedition.khronos.opengles.GL10;

/**
 * Status panel with three labels stacked at y 0.6, 0.3 and 0. The two indicators sit on either
 * side of a "/" divider at y -0.6. Methods are synchronized so playback callbacks and render() do
 * not interleave.
 */
public final class NoteStaff extends GroupNode implements PlaybackCallback {

   private TextureRenderer currentLabel;
   private TextureRenderer previousLabel;
   private TextureRenderer hintLabel;
   private TimeDisplay topIndicator;
   private TimeDisplay bottomIndicator;
   private Dimensions renderer = null;
   private float width, height;

   public NoteStaff(TextLayout tl, Dimensions fbw, float w, float h) {

      renderer = fbw;

      width = w;

      height = h;

      currentLabel = new TextureRenderer(tl);
      previousLabel = new TextureRenderer(tl);
      hintLabel = new TextureRenderer(tl);

      currentLabel.setTranslationY(0.6f);
      previousLabel.setTranslationY(0.3f);
      hintLabel.setTranslationY(0);

      TextureRenderer divider = new TextureRenderer("/", tl);

      divider.setTranslationY(-0.6f);

      topIndicator = new TimeDisplay(tl);
      topIndicator.setTranslationY(-0.6f);
      // Right of the divider, offset by half its own width so its centre clears the slash.
      topIndicator.setTranslationX((divider.getTranslationX() + divider.ensureCapacity()) + topIndicator.ensureCapacity() / 2f);

      bottomIndicator = new TimeDisplay(tl);
      bottomIndicator.setTranslationY(-0.6f);
      bottomIndicator.setTranslationX((divider.getTranslationX() - divider.ensureCapacity()) - bottomIndicator.ensureCapacity() / 2f);

      addChild(currentLabel);
      addChild(previousLabel);
      addChild(hintLabel);
      addChild(topIndicator);
      addChild(bottomIndicator);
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
      Dimensions d = renderer;
      currentLabel.initFramebuffer(60, d);
      previousLabel.initFramebuffer(60, d);
      hintLabel.initFramebuffer(60, d);
   }

   @Override
   public final synchronized void onChannel(int measureIndex) {
      topIndicator.setValue(measureIndex);
   }

   @Override
   public final synchronized void onProgressChanged(int percent) {
      // Skips redundant updates when the same percentage is reported again.
      if (bottomIndicator.getValue() != percent)
         bottomIndicator.setValue(percent);
   }

   @Override
   public final synchronized void onMessage(String message) {
      currentLabel.setText(message, 0.3f);
      currentLabel.initFramebuffer(60, renderer);
   }

   @Override
   public final synchronized void onWarning(String message) {
      previousLabel.setText(message, 0.3f);
      previousLabel.initFramebuffer(60, renderer);
   }

   @Override
   public final synchronized void onFailure(String message) {
      // Smaller text than the other labels, so a 30 framebuffer size is used instead of 60.
      hintLabel.setText(message, 0.15f);
      hintLabel.initFramebuffer(30, renderer);
   }

   @Override
   public final synchronized void render(GL10 gl, boolean picking, boolean hitTest, boolean framebufferIndex, boolean invalidation,
            MatrixStack dm) {
      super.render(gl, picking, hitTest, framebufferIndex, invalidation, dm);
   }

   @Override
   public final synchronized void onComplete() {
      // Only the labels own framebuffers; the indicators and the divider are left as they are.
      currentLabel.onComplete();
      previousLabel.onComplete();
      hintLabel.onComplete();
   }
}
