/*
 * Finds how far one step in screen y spans in world y at depth z, by casting two pick rays and
 * intersecting each with that depth plane.
 */
package com.sollerix.PianoNoteCoach;

import com.gl.scene.PickRay;
import com.gl.scene.Vec3;
import com.sollerix.menu.MenuRenderer;

public final class CurveMath {

    public static float slopeAt(MenuRenderer s, float z) {
        PickRay ray = new PickRay();
        s.unproject(0, 0, ray);
        Vec3 plA = interpolate(ray, z);
        s.unproject(0, 1, ray);
        Vec3 plB = interpolate(ray, z);
        return Math.abs(plA.y - plB.y);
    }


    private static Vec3 interpolate(PickRay ray, float z) {
        Vec3 v = new Vec3();
        // s is the fraction of the near-to-far segment at which the ray reaches depth z; equal
        // near and far z divide by zero.
        float s = (z - ray.nearPoint.z) / (ray.farPoint.z - ray.nearPoint.z);
        v.x = ray.nearPoint.x + (ray.farPoint.x - ray.nearPoint.x) * s;
        v.y = ray.nearPoint.y + (ray.farPoint.y - ray.nearPoint.y) * s;
        v.z = ray.nearPoint.z + s * (ray.farPoint.z - ray.nearPoint.z);

        return v;
    }
}
