/*
 * Builds a six-faced solid mesh whose top face can be inset along each edge by a slant angle, and
 * tests it against a pick ray. The constructor fills vertices, triangle indices and per-vertex
 * normals into Model3D, four vertices per face in the order bottom, top, -x side, +x side, +y
 * side, -y side. intersects moves a world ray into local space with the inverse of the model
 * matrix. It then tests only the faces whose Side flags are set, stopping at the first hit. The
 * scratch vectors and the inverse matrix are static, so every Box shares them and each call
 * overwrites them.
 */
package com.gl.scene;

public final class Box extends Model3D implements Cloneable {
	/**
	 * Slant angle in degrees for the top face's -y edge; the constructor always sets it to 40.
	 */
	private float fov;
	private float sizeX;
	private float sizeY;
	private float sizeZ;
	/**
	 * Inverse of the model matrix, rebuilt on each intersects call.
	 */
	private static float[] matrix2 = new float[16];
	/**
	 * Local-space copy of the pick ray; intersectTriangle reads its nearPoint and farPoint.
	 */
	private static PickRay ray = new PickRay();
	private static Vec3 hit = new Vec3();
	private static Vec3 edgeU = new Vec3();
	private static Vec3 edgeV = new Vec3();
	private static Vec3 normal = new Vec3();
	private static Vec3 rayDir = new Vec3();
	private static Vec3 rayToOrigin = new Vec3();
	private static Vec3 hitOffset = new Vec3();
	/**
	 * Slant angles in degrees: tiltX insets the top face's +y edge, tiltY its -x edge and tiltZ
	 * its +x edge.
	 */
	private float tiltX;
	private float tiltY;
	private float tiltZ;

	/**
	 * The sizes are full extents along x, y and z; the box is centred on the origin with its top
	 * at z = +sizeZ/2.
	 */
	public Box(float sizeX, float sizeY, float sizeZ, float tiltX, float tiltY, float tiltZ) {
		this.sizeX = 0.0f;
		this.sizeY = 0.0f;
		this.sizeZ = 0.0f;
		this.fov = 0.0f;
		this.tiltX = 0.0f;
		this.tiltY = 0.0f;
		this.tiltZ = 0.0f;
		this.fov = 40.0f;
		this.tiltX = tiltX;
		this.tiltY = tiltY;
		this.tiltZ = tiltZ;
		// Angles arrive in degrees and are converted once for the tan, sin and cos calls below.
		float fovRad = (float) Math.toRadians(this.fov);
		float tiltXRad = (float) Math.toRadians(tiltX);
		float tiltYRad = (float) Math.toRadians(tiltY);
		float tiltZRad = (float) Math.toRadians(tiltZ);
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
		float halfX = sizeX / 2.0f;
		float halfY = sizeY / 2.0f;
		float halfZ = sizeZ / 2.0f;
		// how far each top edge is pulled inward by its slant angle
		float fovAmount = this.sizeZ / ((float) Math.tan(fovRad));
		// Each inset is sizeZ divided by the tangent of its angle: with sizeZ 1, 45 degrees gives
		// 1, 90 degrees gives nearly 0 (an upright side), the fixed 40 degrees gives about 1.19,
		// and 0 degrees divides by zero and gives an infinite inset.
		float tiltAmountX = this.sizeZ / ((float) Math.tan(tiltXRad));
		float tiltAmountY = this.sizeZ / ((float) Math.tan(tiltYRad));
		float tiltAmountZ = this.sizeZ / ((float) Math.tan(tiltZRad));
		
		// Twenty-four vertices, four per face, so each face carries its own flat normals; the top
		// corners sit at +halfZ, inset from the bottom corners at -halfZ.
		float[] vertices = new float[] { -halfX, -halfY, -halfZ, halfX, -halfY, -halfZ,
				halfX, halfY, -halfZ, -halfX, halfY, -halfZ, -halfX + tiltAmountY,
				-halfY + fovAmount, halfZ, halfX - tiltAmountZ, -halfY + fovAmount, halfZ,
				halfX - tiltAmountZ, halfY - tiltAmountX, halfZ, -halfX + tiltAmountY, halfY - tiltAmountX,
				halfZ, -halfX, -halfY, -halfZ, -halfX + tiltAmountY, -halfY + fovAmount, halfZ,
				-halfX + tiltAmountY, halfY - tiltAmountX, halfZ, -halfX, halfY, -halfZ,
				halfX - tiltAmountZ, -halfY + fovAmount, halfZ, halfX, -halfY, -halfZ, halfX,
				halfY, -halfZ, halfX - tiltAmountZ, halfY - tiltAmountX, halfZ, halfX - tiltAmountZ,
				halfY - tiltAmountX, halfZ, halfX, halfY, -halfZ, -halfX, halfY, -halfZ,
				-halfX + tiltAmountY, halfY - tiltAmountX, halfZ, -halfX, -halfY, -halfZ, halfX,
				-halfY, -halfZ, halfX - tiltAmountZ, -halfY + fovAmount, halfZ,
				-halfX + tiltAmountY, -halfY + fovAmount, halfZ };
		// Two triangles per face: side and top quads (a,b,c,d) are split as (b,d,a) and (b,c,d),
		// the bottom as (a,c,b) and (a,d,c). The blocks run -y side, +x side, +y side, -x side,
		// top, bottom, which fixes the start offsets used in intersects.
		short[] indices = new short[36];
		indices[0] = 21;
		indices[1] = 23;
		indices[2] = 20;
		indices[3] = 21;
		indices[4] = 22;
		indices[5] = 23;
		indices[6] = 13;
		indices[7] = 15;
		indices[8] = 12;
		indices[9] = 13;
		indices[10] = 14;
		indices[11] = 15;
		indices[12] = 16;
		indices[13] = 18;
		indices[14] = 19;
		indices[15] = 16;
		indices[16] = 17;
		indices[17] = 18;
		indices[18] = 9;
		indices[19] = 11;
		indices[20] = 8;
		indices[21] = 9;
		indices[22] = 10;
		indices[23] = 11;
		indices[24] = 5;
		indices[25] = 7;
		indices[26] = 4;
		indices[27] = 5;
		indices[28] = 6;
		indices[29] = 7;
		indices[30] = 0;
		indices[31] = 2;
		indices[32] = 1;
		indices[33] = 0;
		indices[34] = 3;
		indices[35] = 2;
		// One normal per vertex, repeated for the four vertices of a face in vertex order: -z, +z,
		// then the slanted sides as sine and cosine of their angles; at 90 degrees a slanted
		// normal becomes horizontal.
		float[] normals = new float[] { 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, -1.0f,
				0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, -((float) Math.sin(tiltYRad)),
				0.0f, (float) Math.cos(tiltYRad), -((float) Math.sin(tiltYRad)), 0.0f, (float) Math.cos(tiltYRad),
				-((float) Math.sin(tiltYRad)), 0.0f, (float) Math.cos(tiltYRad), -((float) Math.sin(tiltYRad)), 0.0f,
				(float) Math.cos(tiltYRad), (float) Math.sin(tiltZRad), 0.0f, (float) Math.cos(tiltZRad),
				(float) Math.sin(tiltZRad), 0.0f, (float) Math.cos(tiltZRad), (float) Math.sin(tiltZRad), 0.0f,
				(float) Math.cos(tiltZRad), (float) Math.sin(tiltZRad), 0.0f, (float) Math.cos(tiltZRad), 0.0f,
				(float) Math.sin(tiltXRad), (float) Math.cos(tiltXRad), 0.0f, (float) Math.sin(tiltXRad),
				(float) Math.cos(tiltXRad), 0.0f, (float) Math.sin(tiltXRad), (float) Math.cos(tiltXRad), 0.0f,
				(float) Math.sin(tiltXRad), (float) Math.cos(tiltXRad), 0.0f, -((float) Math.sin(fovRad)),
				(float) Math.cos(fovRad), 0.0f, -((float) Math.sin(fovRad)), (float) Math.cos(fovRad), 0.0f,
				-((float) Math.sin(fovRad)), (float) Math.cos(fovRad), 0.0f, -((float) Math.sin(fovRad)),
				(float) Math.cos(fovRad) };
		setIndices(indices);
		setVertices(vertices);
		setNormals(normals);
	}

	// returns -1 for a degenerate triangle, 1 on a hit, 2 if the ray lies in the triangle's plane, otherwise 0
	private static int intersectTriangle(PickRay ray, float[] vertices, short[] indices, int start, Vec3 hit) {
		// start is the position of the triangle's first entry in indices; each vertex index is
		// multiplied by 3 to reach its x, y and z.
		float x0 = vertices[indices[start] * 3];
		float y0 = vertices[(indices[start] * 3) + 1];
		float z0 = vertices[(indices[start] * 3) + 2];
		float x1 = vertices[indices[start + 1] * 3];
		float y1 = vertices[(indices[start + 1] * 3) + 1];
		float z1 = vertices[(indices[start + 1] * 3) + 2];
		float x2 = vertices[indices[start + 2] * 3];
		float y2 = vertices[(indices[start + 2] * 3) + 1];
		float z2 = vertices[(indices[start + 2] * 3) + 2];
		edgeU.x = x1 - x0;
		edgeU.y = y1 - y0;
		edgeU.z = z1 - z0;
		edgeV.x = x2 - x0;
		edgeV.y = y2 - y0;
		edgeV.z = z2 - z0;
		// Cross product of the two edges; it is zero only when the corners are collinear or
		// coincide.
		normal.x = (edgeU.y * edgeV.z) - (edgeU.z * edgeV.y);
		normal.y = (edgeU.z * edgeV.x) - (edgeU.x * edgeV.z);
		normal.z = (edgeU.x * edgeV.y) - (edgeU.y * edgeV.x);
		if (normal.x == 0.0f && normal.y == 0.0f && normal.z == 0.0f) {
			return -1;
		}
		// The ray is nearPoint + u * (farPoint - nearPoint), so u 0 is the near point and u 1 the
		// far point.
		rayDir.x = ray.farPoint.x - ray.nearPoint.x;
		rayDir.y = ray.farPoint.y - ray.nearPoint.y;
		rayDir.z = ray.farPoint.z - ray.nearPoint.z;
		rayToOrigin.x = ray.nearPoint.x - x0;
		rayToOrigin.y = ray.nearPoint.y - y0;
		rayToOrigin.z = ray.nearPoint.z - z0;
		// Solving normal . (p - v0) = 0 for a point p on the ray gives u = -normal.(near - v0) /
		// normal.dir.
		float numerator = -GeometryUtils.dot(normal, rayToOrigin);
		float denominator = GeometryUtils.dot(normal, rayDir);
		// Below 1e-5 the ray counts as parallel; a zero numerator then means the near point lies
		// in the plane.
		if (Math.abs(denominator) < 1.0E-5d) {
			// ray parallel to the plane
			return numerator == 0.0f ? 2 : 0;
		}
		float u = numerator / denominator;
		// Negative u puts the plane behind the near point; u above 1 is still accepted, so hits
		// past the far point count.
		if (u < 0.0d) {
			return 0;
		}
		hit.x = ray.nearPoint.x + (rayDir.x * u);
		hit.y = ray.nearPoint.y + (rayDir.y * u);
		hit.z = u * rayDir.z + ray.nearPoint.z;
		// barycentric test of the hit point
		float b11 = GeometryUtils.dot(edgeU, edgeU);
		float b12 = GeometryUtils.dot(edgeU, edgeV);
		float b22 = GeometryUtils.dot(edgeV, edgeV);
		hitOffset.x = hit.x - x0;
		hitOffset.y = hit.y - y0;
		hitOffset.z = hit.z - z0;
		float h1 = GeometryUtils.dot(hitOffset, edgeU);
		float h2 = GeometryUtils.dot(hitOffset, edgeV);
		// s and t are the hit's weights along edgeU and edgeV from Cramer's rule, with delta the
		// negated Gram determinant. Example: a hit at the second corner gives s 1 and t 0, and the
		// centroid gives s = t = 1/3.
		float delta = (b12 * b12) - (b11 * b22);
		float s = ((b12 * h2) - (b22 * h1)) / delta;
		// The point is inside when s and t are each at least 0 and s + t is at most 1, so edges
		// and corners count as hits.
		if (!(s < 0.0d) && !(s > 1.0d)) {
			float t = ((h1 * b12) - (h2 * b11)) / delta;
			if (!(t < 0.0d) && !(t + s > 1.0d)) {
				return 1;
			}
			return 0;
		}
		return 0;
	}

	public final float getSizeX() {
		return this.sizeX;
	}

	/**
	 * Returns true if the ray meets any face selected in sides, a bitmask of Side flags; borderX,
	 * borderY and borderZ widen only the bottom test.
	 */
	@Override
	public final boolean intersects(PickRay worldRay, int sides, float borderX, float borderY, float borderZ) {
		// bring the ray into the box's local space
		GeometryUtils.invertViewMatrix(this.matrix, matrix2);
		GeometryUtils.transformVector(matrix2, worldRay.nearPoint, ray.nearPoint);
		GeometryUtils.transformVector(matrix2, worldRay.farPoint, ray.farPoint);
		// A result of 2 (ray lying in the face's plane) counts as a hit just like 1; -1 and 0 fall
		// through to the next face.
		if ((Side.Top.flag & sides) == Side.Top.flag) {
			// Offsets 24 and 27 are the two triangles over vertices 4 to 7, the face at +halfZ.
			int result = intersectTriangle(ray, this.vertices, this.indices, 24, hit);
			if (result == 1 || result == 2) {
				return true;
			}
			result = intersectTriangle(ray, this.vertices, this.indices, 27, hit);
			if (result == 1 || result == 2) {
				return true;
			}
		}
		if ((Side.Bottom.flag & sides) == Side.Bottom.flag) {
			// The bottom is tested as a rectangle at z = -(halfZ + borderZ), grown by the borders:
			// with sizeX 2 and borderX 0.5 the hit x must lie strictly between -1.5 and 1.5, so a
			// hit exactly on the edge misses.
			float hx = (this.sizeX / 2.0f) + borderX;
			float hy = (this.sizeY / 2.0f) + borderY;
			GeometryUtils.interpolateZ(ray, -((this.sizeZ / 2.0f) + borderZ), hit);
			if (hit.x > (-hx) && hit.x < hx && hit.y > (-hy) && hit.y < hy) {
				return true;
			}
		}
		if ((Side.Right.flag & sides) == Side.Right.flag) {
			// Offsets 6 and 9 cover vertices 12 to 15, the face at x = +halfX.
			int result = intersectTriangle(ray, this.vertices, this.indices, 6, hit);
			if (result == 1 || result == 2) {
				return true;
			}
			result = intersectTriangle(ray, this.vertices, this.indices, 9, hit);
			if (result == 1 || result == 2) {
				return true;
			}
		}
		if ((Side.Left.flag & sides) == Side.Left.flag) {
			// Offsets 18 and 21 cover vertices 8 to 11, the face at x = -halfX.
			int result = intersectTriangle(ray, this.vertices, this.indices, 18, hit);
			if (result == 1 || result == 2) {
				return true;
			}
			result = intersectTriangle(ray, this.vertices, this.indices, 21, hit);
			if (result == 1 || result == 2) {
				return true;
			}
		}
		if ((Side.Front.flag & sides) == Side.Front.flag) {
			// Offsets 0 and 3 cover vertices 20 to 23, the face at y = -halfY.
			int result = intersectTriangle(ray, this.vertices, this.indices, 0, hit);
			if (result == 1 || result == 2) {
				return true;
			}
			result = intersectTriangle(ray, this.vertices, this.indices, 3, hit);
			if (result == 1 || result == 2) {
				return true;
			}
		}
		if ((Side.Back.flag & sides) == Side.Back.flag) {
			// Offsets 12 and 15 cover vertices 16 to 19, the face at y = +halfY.
			int result = intersectTriangle(ray, this.vertices, this.indices, 12, hit);
			if (result == 1 || result == 2) {
				return true;
			}
			result = intersectTriangle(ray, this.vertices, this.indices, 15, hit);
			if (result == 1 || result == 2) {
				return true;
			}
		}
		// Reached when no selected face is hit, including when sides is 0.
		return false;
	}

	public final float getSizeY() {
		return this.sizeY;
	}

	public final float getSizeZ() {
		return this.sizeZ;
	}

	@Override
	public final Object clone() {
		return (Box) super.clone();
	}
}
