/*
 * A flat rectangle centred on the origin in the z = 0 plane and facing +Z, built as two triangles
 * over four corners, with optional texture-atlas coordinates. Picking tests a ray against it in
 * the plane's own space, using the modelview stored by loadMatrix.
 */
package com.gl.scene;

public class Plane extends Model3D implements Cloneable {
	private float width = 0.0f;
	private float height = 0.0f;
	private float[] transform = new float[16];
	private PickRay ray = new PickRay();
	private Vec3 hit = new Vec3();

	public Plane() {
		this(1.0f, 1.0f);
	}

	public Plane(final float width, final float height) {
		initPlane(width, height, 1, 1, 0, 0, 1, 1);
	}

	public Plane(final float width, final float height, final int textureWidth, final int textureHeight, final int sx,
			final int sy, final int sw, final int sh) {
		initPlane(width, height, textureWidth, textureHeight, sx, sy, sw, sh);
	}

	private void initPlane(final float width, final float height, final int textureWidth, final int textureHeight,
			final int sx, final int sy, final int sw, final int sh) {
		this.width = width;
		this.height = height;
		final float v = this.height / 2;
		final float u = this.width / 2;

		final float[] positions =
		{ -u, -v, 0, u, -v, 0, u, v, 0, -u, v, 0 };

		// The triangles are 1,2,3 and 1,3,0; the last entry keeps Java's default 0.
		final short[] indices = new short[6];
		indices[0] = 1;
		indices[1] = 2;
		indices[2] = 3;
		indices[3] = 1;
		indices[4] = 3;

		final float p = 1.0f / textureWidth;
		final float q = 1.0f / textureHeight;

		// Bottom corners take sh and top corners take sy, and u runs from sx to sw, all in texels;
		// the default 1 by 1 atlas gives (0,1), (1,1), (1,0), (0,0).
		final float[] texCoords =
		{ p * sx, q * sh,
				p * sw, q * sh, p * sw, q * sy, p * sx, q * sy };

		setIndices(indices);
		setVertices(positions);
		setNormals(new float[]
		{ 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1 });
		setTexCoords(texCoords);
	}

	@Override
	public final boolean intersects(final PickRay pickRay, final int sides, final float x, final float y,
			final float z) {
		boolean intersects = false;
		// x and y widen the bounds on each side, so width 2 with x 0.1 gives -1.1 to 1.1. Only the
		// Top flag is tested.
		final float left = -(width / 2 + x);
		final float right = width / 2 + x;
		final float top = height / 2 + y;
		final float bottom = -(height / 2 + y);
		GeometryUtils.invertViewMatrix(matrix, transform);
		GeometryUtils.transformVector(transform, pickRay.nearPoint, ray.nearPoint);
		GeometryUtils.transformVector(transform, pickRay.farPoint, ray.farPoint);

		if ((Side.Top.flag & sides) == Side.Top.flag) {
			GeometryUtils.interpolateZ(ray, 0, hit);
			intersects = hit.x > left && hit.x < right && hit.y > bottom && hit.y < top;
		}

		return intersects;
	}

	public final void applyDefaultTexCoords() {
		setTexCoords(new float[]
		{ 0, 0, 1, 0, 1, 1, 0, 1 });
	}

	public final float getWidth() {
		return width;
	}

	@Override
	public Object clone() {
		return (Plane) super.clone();
	}

	public final float getHeight() {
		return height;
	}

}
