/*
 * Turns a string into a group of textured planes, one per printable character, using the font
 * atlas given to init. layout first places glyphs left to right with a pen that newlines move down
 * and tabs move to fixed stops, while tracking the block's width and height. A second pass groups
 * the glyphs by line and shifts them so the block is centred on the origin. init must run before
 * any layout call that meets a printable character or a tab, since both read the font.
 */
package com.gl.scene;

import java.nio.FloatBuffer;

public final class TextLayout {
     private int textureId;
     /**
      * Material used by the two-argument layout; stays null until init sets it.
      */
     private FloatBuffer defaultBuffer = null;
     FontHeader font;

     public final TextBlock layout(String text, float scaling) {
          return layout(text, scaling, this.defaultBuffer);
     }

     public final TextBlock layout(String text, float scaling, FloatBuffer buffer) {
          Alignment alignment = Alignment.LEFT;
          TextBlock textBlock = new TextBlock(this);
          textBlock.glyphs = new GroupNode();
          CharScanner scanner = new CharScanner(this, text);
          // penX and penY are the pen position in scene units, starting on the first line at y 0;
          // depth moves each glyph forward on z.
          float depth = 0.0f;
          float penY = 0.0f;
          float penX = 0.0f;
          while (scanner.hasMore()) {
               CharToken token = scanner.nextToken();
               switch (token.type) {
                    case Printable : {
                         // locate the glyph's cell in the font atlas
                         int index = token.charCode - this.font.firstChar;
                         // Example: with firstChar 32 and cellsPerRow 16, 'A' (65) gives index 33,
                         // column 1, row 2.
                         int column = index % this.font.cellsPerRow;
                         int row = index / this.font.cellsPerRow;
                         // Precondition: charCode is not below font.firstChar and is within the
                         // charWidths array.
                         int glyphWidth = this.font.charWidths[token.charCode];
                         // A cell font.cellHeight pixels tall maps to scaling units. Example: an
                         // 8-pixel glyph in 16-pixel rows at scaling 1 is 0.5 wide.
                         float length = (float) glyphWidth / this.font.cellHeight * scaling;
                         int srcX = column * this.font.cellWidth;
                         int srcY = row * this.font.cellHeight;
                         int srcX2 = glyphWidth + srcX;
                         int srcY2 = srcY + this.font.cellHeight;
                         Plane plane = new Plane(length, scaling, this.font.width, this.font.height, srcX, srcY, srcX2, srcY2);
                         // Planes are positioned by their centre, so half the width is added to
                         // put the glyph's left edge at penX.
                         plane.setTranslation(plane.getWidth() / 2.0f + penX, penY, depth);
                         plane.setTexture(this.textureId, true, true);
                         plane.setMaterial(buffer);
                         textBlock.glyphs.addChild(plane);
                         penX += length;
                         textBlock.width = Math.max(penX, textBlock.width);
                         // Height runs from the first line's top down to the current line's bottom
                         // and changes only when a glyph is placed, so trailing newlines add
                         // nothing.
                         textBlock.height = -penY + scaling;
                         // each glyph sits slightly in front of the previous one
                         depth = 0.001f + depth;
                         break;
                    }
                    case Newline :
                         penX = 0.0f;
                         // Lines are 0.8 of the scaling apart, closer than a glyph's height of one
                         // scaling.
                         penY -= 0.8f * scaling;
                         break;
                    case Tab : {
                         // advance to the next tab stop, four cells apart
                         float tabWidth = scaling / this.font.cellHeight * this.font.cellWidth * 4.0f;
                         // Example: cellWidth and cellHeight 16 at scaling 1 give tabWidth 4; penX
                         // 5 moves to 8, and penX 4, already on a stop, also moves to 8.
                         penX = tabWidth * (((int) (penX / tabWidth)) + 1);
                         break;
                    }
                    default :
                         break;
               }
          }
          // align each line horizontally, then centre the block vertically
          int i = 0;
          while (i < textBlock.glyphs.getChildCount()) {
               int end = i;
               float totalWidth = 0.0f;
               // A line is a run of consecutive children with exactly the same y translation;
               // totalWidth sums their plane widths.
               while (end < textBlock.glyphs.getChildCount() && textBlock.glyphs.getChild(end).getTranslationY() == textBlock.glyphs.getChild(i).getTranslationY()) {
                    totalWidth += ((Plane) textBlock.glyphs.getChild(end)).getWidth();
                    end++;
               }
               while (i < end) {
                    switch (alignment) {
                         case LEFT :
                              // Subtracting half the block width centres the whole block on x = 0
                              // while keeping each line flush left.
                              textBlock.glyphs.getChild(i).setTranslationX(textBlock.glyphs.getChild(i).getTranslationX() - (textBlock.width / 2.0f));
                              break;
                         case CENTERED :
                              textBlock.glyphs.getChild(i).setTranslationX((textBlock.glyphs.getChild(i).getTranslationX() - (textBlock.width / 2.0f)) + ((textBlock.width - totalWidth) / 2.0f));
                              break;
                         case RIGHT :
                              textBlock.glyphs.getChild(i).setTranslationX((textBlock.glyphs.getChild(i).getTranslationX() + (-textBlock.width / 2.0f)) + (textBlock.width - totalWidth));
                              break;
                         default :
                              break;
                    }
                    // Example: two lines at scaling 1 sit at y 0 and -0.8 with height 1.8, so both
                    // move up by 0.4 to 0.4 and -0.4, centred on y = 0.
                    textBlock.glyphs.getChild(i).setTranslationY(textBlock.glyphs.getChild(i).getTranslationY() + ((textBlock.height - scaling) / 2.0f));
                    i++;
               }
          }
          return textBlock;
     }

     /**
      * Must be called before layout: font supplies the atlas geometry and glyph widths, texture is
      * the atlas texture id and defaultMaterial is used by layout(text, scaling).
      */
     public final void init(FontHeader font, int texture, FloatBuffer defaultMaterial) {
          this.font = font;
          this.textureId = texture;
          this.defaultBuffer = defaultMaterial;
     }
}
