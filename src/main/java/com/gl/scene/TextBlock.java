/*
 * Laid-out text: a group of glyph planes plus the block's width and height.
 */
package com.gl.scene;

public final class TextBlock {
     public GroupNode glyphs;
     public float height;
     final TextLayout owner;
     public float width;

     public TextBlock(TextLayout textLayout) {
          this.owner = textLayout;
     }
}
