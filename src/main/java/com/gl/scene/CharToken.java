/*
 * One scanned character; charCode is set only for Printable tokens.
 */
package com.gl.scene;

final class CharToken {
     public int charCode;
     public CharType type;
     final TextLayout owner;

     CharToken(TextLayout textLayout) {
          this.owner = textLayout;
          this.type = CharType.Invalid;
     }
}
