/*
 * Shows a count of seconds as mm:ss, with four digit views placed around a centred colon as
 * children of this group. setValue splits the count into digits and updates them only when the
 * value changes.
 */
package com.gl.scene;

public final class TimeDisplay extends GroupNode {
     private DigitView minOnes;
     private DigitView minTens;
     private DigitView secOnes;
     private DigitView secTens;
     private float spacing;
     private float width;
     /**
      * Last value passed to setValue; it is -1 until then, so the first call updates the digits
      * unless it also passes -1.
      */
     int value = -1;

     public TimeDisplay(TextLayout textLayout) {
          this.minTens = new DigitView(textLayout, 0.3f);
          this.minOnes = new DigitView(textLayout, 0.3f);
          this.secTens = new DigitView(textLayout, 0.3f);
          this.secOnes = new DigitView(textLayout, 0.3f);
          TextureRenderer colon = new TextureRenderer(":", textLayout);
          addChild(colon);
          addChild(this.minTens);
          addChild(this.minOnes);
          addChild(this.secTens);
          addChild(this.secOnes);
          // lay out the digits as mm:ss around the centred colon
          float digitWidth = this.minTens.getMaxWidth();
          // Each digit's centre is offset by half the colon width plus 0.5 or 1.5 digit widths.
          // Example: digitWidth 1 and colon width 0.4 place the digits at -1.7, -0.7, 0.7 and 1.7.
          this.minTens.setTranslationX((-1.5f * digitWidth) - (colon.getWidth() / 2.0f));
          this.minOnes.setTranslationX((-0.5f * digitWidth) - (colon.getWidth() / 2.0f));
          this.secTens.setTranslationX((0.5f * digitWidth) + (colon.getWidth() / 2.0f));
          this.secOnes.setTranslationX((1.5f * digitWidth) + (colon.getWidth() / 2.0f));
          this.spacing = 0.3f;
          this.width = colon.getWidth() + (digitWidth * 4.0f);
          this.minTens.setDigit(0);
          this.minOnes.setDigit(0);
          this.secTens.setDigit(0);
          this.secOnes.setDigit(0);
     }

     public final float getWidth() {
          return this.width;
     }

     public final void setValue(int seconds) {
          if (seconds != this.value) {
               // Example: 754 seconds gives 12 minutes and 34 seconds, shown as 12:34.
               int minutes = seconds / 60;
               this.minTens.setDigit(minutes / 10);
               this.minOnes.setDigit(minutes % 10);
               int secondsOfMinute = seconds % 60;
               this.secTens.setDigit(secondsOfMinute / 10);
               this.secOnes.setDigit(secondsOfMinute % 10);
          }
          this.value = seconds;
     }

     public final int getValue() {
          return this.value;
     }
}
