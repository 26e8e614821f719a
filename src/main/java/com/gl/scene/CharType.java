/*
 * Token kinds; Invalid marks a token read past the end of text.
 */
package com.gl.scene;

enum CharType {
     Invalid,
     Printable,
     Newline,
     Tab;
}
