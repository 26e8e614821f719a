package com.a.notation;

import com.gl.scene.GroupNode;

/**
 * Holds the chord renderers laid out on a staff, so they can be
 * added and removed together.
 */
public final class ElementGroup extends GroupNode {

}
