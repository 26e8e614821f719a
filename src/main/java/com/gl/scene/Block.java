/*
 * Builds a box mesh from three sizes and gives it flat per-face normals. It also answers picking
 * tests: the ray is moved into the box's own space, and then the flagged sides are checked one
 * plane at a time. The three scratch fields are reused by every test, so a test allocates nothing.
 */
package com.gl.scene;

/**
 * Cuboid centred on the origin, width along x, height along y and depth along z, laid out as
 * Box with upright sides: 24 vertices, four per face (0-3 bottom, 4-7 top, 8-11 the -X side,
 * 12-15 +X, 16-19 +Y and 20-23 -Y).
 */
public final class Block extends Model3D implements Cloneable {
	private float width;
	private float height;
	private float depth;
	/**
	 * Scratch inverse of the render matrix, overwritten by each intersects call.
	 */
	private float[] transform = new float[16];
	/**
	 * Ray endpoints in local space, overwritten by each intersects call.
	 */
	private PickRay ray = new PickRay();
	private Vec3 hit = new Vec3();

	/**
	 * Vertices come from the half extents, so the box spans -width/2 to +width/2 and likewise on
	 * the other axes. The 36 indices form 12 triangles, two for each block of four vertices.
	 */
	public Block(float width, float height, float depth) {
		this.width = width;
		this.height = height;
		this.depth = depth;
		float x = width / 2.0f;
		float y = height / 2.0f;
		float z = depth / 2.0f;
		setIndices(new short[] { 21, 23, 20, 21, 22, 23, 13, 15, 12, 13, 14, 15, 16, 18, 19, 16, 17, 18, 9, 11, 8, 9,
				10, 11, 5, 7, 4, 5, 6, 7, 0, 2, 1, 0, 3, 2 });
		setVertices(new float[] { -x, -y, -z, x, -y, -z, x, y, -z, -x, y, -z, -x, -y, z, x, -y, z, x, y, z, -x, y, z,
				-x, -y, -z, -x, -y, z, -x, y, z, -x, y, -z, x, -y, z, x, -y, -z, x, y, -z, x, y, z, x, y, z, x, y, -z,
				-x, y, -z, -x, y, z, -x, -y, -z, x, -y, -z, x, -y, z, -x, -y, z });
		// One unit normal per face, in the same order as the vertex groups: -Z, +Z, -X, +X, +Y,
		// -Y.
		float[] faceNormals = { 0, 0, -1, 0, 0, 1, -1, 0, 0, 1, 0, 0, 0, 1, 0, 0, -1, 0 };
		float[] normals = new float[72];
		for (int i = 0; i < 24; i++) {
			// Integer division picks the face for each vertex. For example, vertex 13 gives 13 / 4
			// = 3, so it copies floats 9 to 11, which is (1, 0, 0), the +X normal.
			System.arraycopy(faceNormals, (i / 4) * 3, normals, i * 3, 3);
		}
		setNormals(normals);
	}

	/**
	 * Tests each flagged side as a rectangle, grown by borderX, borderY and borderZ along its
	 * axes, in the space of the matrix captured at the last render.
	 */
	@Override
	public final boolean intersects(PickRay pickRay, int sides, float borderX, float borderY, float borderZ) {
		// The inverse maps world space into the box's own space, where every side is an
		// axis-aligned plane.
		GeometryUtils.invertViewMatrix(matrix, transform);
		GeometryUtils.transformVector(transform, pickRay.nearPoint, ray.nearPoint);
		GeometryUtils.transformVector(transform, pickRay.farPoint, ray.farPoint);
		// Only the rectangle bounds grow by the borders; the planes tested below stay at the
		// unbordered half sizes. For example, width 2 with borderX 0.5 gives hx = 1.5.
		float hx = width / 2.0f + borderX;
		float hy = height / 2.0f + borderY;
		float hz = depth / 2.0f + borderZ;
		// Pass 0 tests the planes at +half size and pass 1 those at -half size.
		for (int i = 0; i < 2; i++) {
			float sign = i == 0 ? 1.0f : -1.0f;
			// Top and Bottom are the z planes here, Right and Left the x planes, and Back and
			// Front the y planes.
			if ((sides & (i == 0 ? Side.Top.flag : Side.Bottom.flag)) != 0) {
				GeometryUtils.interpolateZ(ray, sign * depth / 2.0f, hit);
				// The comparison is strict, so a hit exactly on the grown edge misses. With hx =
				// 1.5, hit.x = 1.4 passes and 1.5 does not.
				if (Math.abs(hit.x) < hx && Math.abs(hit.y) < hy) {
					return true;
				}
			}
			if ((sides & (i == 0 ? Side.Right.flag : Side.Left.flag)) != 0) {
				GeometryUtils.interpolateX(ray, sign * width / 2.0f, hit);
				if (Math.abs(hit.y) < hy && Math.abs(hit.z) < hz) {
					return true;
				}
			}
			if ((sides & (i == 0 ? Side.Back.flag : Side.Front.flag)) != 0) {
				GeometryUtils.interpolateY(ray, sign * height / 2.0f, hit);
				if (Math.abs(hit.x) < hx && Math.abs(hit.z) < hz) {
					return true;
				}
			}
		}
		// Reached when no flagged side is hit; sides equal to 0 always ends here.
		return false;
	}

	public final float getWidth() {
		return width;
	}

	public final float getHeight() {
		return height;
	}

	public final float getDepth() {
		return depth;
	}

	@Override
	public final Object clone() {
		return (Block) super.clone();
	}
}
