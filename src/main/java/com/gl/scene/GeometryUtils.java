package com.gl.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * <code>GeometryUtils</code>
 * 
 * <p> 3d scene geometry tools.</p>
 */
public final class GeometryUtils {
	
	/** tolerance used when comparing vertex coordinates */
    public static final float EPSILON = 0.0001f;
    
    /**
     * With all three factors at 1.0 and the grey terms weighted 0, colorToBuffer passes each
     * channel through unchanged.
     */
    private static final float RED_FACTOR = 1.0f;
    private static final float GREEN_FACTOR = 1.0f;
    private static final float BLUE_FACTOR = 1.0f;
	
	/**
	 * computes the dot product of two vectors.
	 */
	public static float dot(Vec3 a, Vec3 b) {
		float sum = 0f;
		sum += a.x * b.x;
		sum += a.y * b.y;
		sum += a.z * b.z;
		return sum;
	}
	
	/**
	 * computes the hash of a floating-point value with base 37.
	 */
	public static int hashCombine(int seed, float value) {	
        final int multiplicand = 37;
        // The value is scaled by 1000 and truncated, so values closer than 0.001 can hash alike;
        // e.g. seed 2, value 1.2345 gives 74 + 1234 = 1308. The int arithmetic wraps on overflow.
        return multiplicand * seed + (int) (value * 1000.0f);
	}
	
	/**
	 * converts an ARGB color to an RGBA {@link FloatBuffer}.
	 */
	public static FloatBuffer colorToBuffer(int color) {
        // Input is ARGB and output is RGBA, each channel scaled to 0..1; e.g. 0x80FF0000 gives red
        // 1.0, alpha 128/255 ≈ 0.502. The unsigned shift keeps alpha positive when its top bit is
        // set.
        float red = ((color & 0x00FF0000) >>> 16) * (1 / 255.0f);
        float green = ((color & 0x0000FF00) >>> 8) * (1 / 255.0f);
        float blue = ((color & 0x000000FF)) * (1 / 255.0f);
        float alpha = ((color & 0xFF000000) >>> 24) * (1 / 255.0f);
        
        float grey = (red + green + blue) / 3.0f;
        
        float[] buffer = new float[4];
        buffer[0] = 0.0f * grey + red * RED_FACTOR + 0.0f * grey;
        buffer[1] = green * GREEN_FACTOR + 0.0f * grey + 0.0f * grey;
        buffer[2] = 0.0f * grey + 0.0f * grey + blue * BLUE_FACTOR;
        buffer[3] = alpha;
       
        return toFloatBuffer(buffer);
	}

	/**
	 * wraps a float array in a {@link FloatBuffer} for OpenGL consumption.
	 */
	public static FloatBuffer toFloatBuffer(float[] data) {
        // Four bytes per float. The buffer is direct and in native order, as OpenGL needs.
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer fb = buffer.asFloatBuffer();
        fb.put(data);
        ((Buffer) fb).position(0);
        return fb;
	}

	/**
	 * computes the intersection of a ray and a plane at z.
	 */
	public static void interpolateZ(PickRay pickRay, float z, Vec3 result) {
		// t is the fraction from nearPoint to farPoint; e.g. near z 1, far z -9, plane z 0 gives t
		// = 0.1. If the ray has no extent along z, the division yields infinity or NaN and so do
		// the results.
		float t = (z - pickRay.nearPoint.z) / (pickRay.farPoint.z - pickRay.nearPoint.z);
        result.x = pickRay.nearPoint.x + t * (pickRay.farPoint.x - pickRay.nearPoint.x);
        result.y = pickRay.nearPoint.y + t * (pickRay.farPoint.y - pickRay.nearPoint.y);
        result.z = pickRay.nearPoint.z + t * (pickRay.farPoint.z - pickRay.nearPoint.z);
	}
	
	/**
	 * computes the intersection of a ray and a plane at y.
	 */
	public static void interpolateY(PickRay pickRay, float y, Vec3 result) {
        // Same as interpolateZ, solved along y.
        float t = (y - pickRay.nearPoint.y) / (pickRay.farPoint.y - pickRay.nearPoint.y);
        result.x = pickRay.nearPoint.x + t * (pickRay.farPoint.x - pickRay.nearPoint.x);
        result.y = pickRay.nearPoint.y + t * (pickRay.farPoint.y - pickRay.nearPoint.y);
        result.z = pickRay.nearPoint.z + t * (pickRay.farPoint.z - pickRay.nearPoint.z);
	}
	
	/**
	 * computes the intersection of a ray and a plane at x.
	 */
	public static void interpolateX(PickRay pickRay, float x, Vec3 result) {
        // Same as interpolateZ, solved along x.
        float t = (x - pickRay.nearPoint.x) / (pickRay.farPoint.x - pickRay.nearPoint.x);
        result.x = pickRay.nearPoint.x + t * (pickRay.farPoint.x - pickRay.nearPoint.x);
        result.y = pickRay.nearPoint.y + t * (pickRay.farPoint.y - pickRay.nearPoint.y);
        result.z = pickRay.nearPoint.z + t * (pickRay.farPoint.z - pickRay.nearPoint.z);
	}
	
	/**
	 * transforms a {@link Vec3} by a column-major 4x4 matrix.
	 */
	public static void transformVector(float[] m, Vec3 v, Vec3 out) {
        // out must not be the same object as v, because v is read again after out.x is written.
        out.x = v.x * m[0] + v.y * m[4] + v.z * m[8] + v.w * m[12];
        out.y = v.x * m[1] + v.y * m[5] + v.z * m[9] + v.w * m[13];
        out.z = v.x * m[2] + v.y * m[6] + v.z * m[10] + v.w * m[14];
        out.w = v.x * m[3] + v.y * m[7] + v.z * m[11] + v.w * m[15];
	}
	
	/**
	 * converts a matrix into its viewing inverse.
	 */
	public static void invertViewMatrix(float[] m, float[] out) {
        // The upper 3x3 is transposed and the translation becomes -R^T·t. This is the true inverse
        // only when that 3x3 is orthonormal. out must not be m.
        out[0] = m[0];
        out[4] = m[1];
        out[8] = m[2];
        out[1] = m[4];
        out[5] = m[5];
        out[9] = m[6];
        out[2] = m[8];
        out[6] = m[9];
        out[10] = m[10];
        // Reads the transposed entries written above, so these lines must come after them.
        out[12] = -1 * (out[0] * m[12] + out[4] * m[13] + out[8] * m[14]);
        out[13] = -1 * (out[1] * m[12] + out[5] * m[13] + out[9] * m[14]);
        out[14] = -1 * (out[2] * m[12] + out[6] * m[13] + out[10] * m[14]);
        out[3] = out[7] = out[11] = 0.0f;
        out[15] = 1.0f;
	}
	
	/**
	 * sorts an int array in ascending order.
	 */
	private static void sortInts(int[] array) {
		// quickSort needs r >= 0, so null and empty arrays return early.
		if (array == null) return;
		if (array.length == 0) return;
		quickSort(array, 0, array.length - 1);
	}
	
	/**
	 * sorts an int array by a quick-sort method.
	 */
	private static void quickSort(int[] array, int l, int r) {
		// Hoare partition. l + (r - l) / 2 picks the midpoint without overflowing l + r.
		int pivot = array[l + (r - l) / 2];
		int i = l, j = r;
		while (i <= j) {
			while (array[i] < pivot) i++;
			while (array[j] > pivot) j--;
			// Indices equal to the pivot are swapped too, so i and j always cross and the loop
			// ends.
			if (i <= j) {
				int tmp = array[i];
				array[i] = array[j];
				array[j] = tmp;
				i++; j--;
			}
		}
		if (l < j) quickSort(array, l, j);
		if (i < r) quickSort(array, i, r);
	}
	
	/**
	 * tells whether every vertex of the first six indices has a matching vertex
	 * among the second six indices.
	 */
    public static boolean sameTriangle(float[] v1, short[] i1, int i1off, float[] v2, short[] i2, int i2off) {
    	// Exactly six indices are read from each offset. Each index selects three consecutive
    	// floats x, y, z.
    	int[] t1 = new int[6];
    	for (int i = 0; i < t1.length; i++) {
    		t1[i] = i1[i1off + i];
    	}
    	sortInts(t1);
    	
    	int[] t2 = new int[6];
    	for (int i = 0; i < t2.length; i++) {
    		t2[i] = i2[i2off + i];
    	}
    	sortInts(t2);
    	
    	for (int i = 0; i < t1.length; i++) {
    		int idx0 = t1[i] * 3;
    		float x0 = v1[idx0], y0 = v1[idx0 + 1], z0 = v1[idx0 + 2];
    	
    		boolean found = false;
	    	for (int j = 0; j < t2.length; j++) {
	    		idx0 = t2[j] * 3;
	    		float x1 = v2[idx0], y1 = v2[idx0 + 1], z1 = v2[idx0 + 2];

	    		// Positions match when every axis differs by less than EPSILON. Several vertices
	    		// of the first set may match the same vertex of the second, and second-set
	    		// vertices are not checked in reverse.
	    		if (Math.abs(x0 - x1) < EPSILON && Math.abs(y0 - y1) < EPSILON && Math.abs(z0 - z1) < EPSILON) {
	    			found = true;
	    			break;
	    		}
	    	}
	    	if (!found) return false;
    	}
    	return true;
    }
    
    /**
     * concatenates two float arrays.
     */
    public static float[] concatFloats(float[] a, float[] b) {
    	float[] irs = new float[a.length + b.length];
    	System.arraycopy(a, 0, irs, 0, a.length);
    	System.arraycopy(b, 0, irs, a.length, b.length);
    	return irs;
    }
    
    /**
     * resizes a short array.
     */
    public static short[] resizeShorts(short[] source, int newsize) {
    	int oldsize = source.length;
    	short[] output = new short[newsize];
    	// Copies the shorter length, so growing pads with zeros and shrinking truncates.
    	final int idx = (newsize > oldsize ? oldsize : newsize);
    	System.arraycopy(source, 0, output, 0, idx);
    	return output;
    }
}
