/*
 * Near and far points of a ray, which SceneRenderer.unproject fills.
 */
package com.gl.scene;

public final class PickRay {

    public Vec3 nearPoint = new Vec3();
    public Vec3 farPoint = new Vec3();

}
