/*
 * Walks a string one character at a time and turns each character into a CharToken for TextLayout.
 * Newline and tab become control tokens, and every other character becomes a Printable token
 * carrying its code.
 */
package com.gl.scene;

final class CharScanner {
     private int position;
     private String text;
     final TextLayout owner;

     public CharScanner(TextLayout textLayout, String text) {
          this.owner = textLayout;
          this.text = text;
     }

     public final boolean hasMore() {
          return this.position < this.text.length();
     }

     /**
      * Once the text is used up, returns a token of type Invalid without advancing.
      */
     public final CharToken nextToken() {
          CharToken token = new CharToken(this.owner);
          if (hasMore()) {
               char charAt = this.text.charAt(this.position);
               if (charAt == '\n') {
                    token.type = CharType.Newline;
               } else if (charAt == '\t') {
                    token.type = CharType.Tab;
               } else {
                    token.type = CharType.Printable;
                    token.charCode = charAt;
               }
               this.position++;
          }
          return token;
     }
}
