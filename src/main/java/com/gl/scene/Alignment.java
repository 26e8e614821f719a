/*
 * Horizontal placement of each text line within a laid-out block.
 */
package com.gl.scene;

public enum Alignment {
     LEFT,
     CENTERED,
     RIGHT;
}
