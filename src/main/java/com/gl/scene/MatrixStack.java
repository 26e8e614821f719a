package com.gl.scene;

import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Stack of 4x4 float matrices in the column-major layout used by android.opengl.Matrix. Each entry
 * takes 16 consecutive floats, and all operations act on the entry at top.
 */
public final class MatrixStack {


	

	/**
	 * Float offset of the current matrix, always a multiple of 16. Offset 0 is the bottom entry.
	 */
	private int top;
	private float[] stack;
	private float[] scratch;
		

	
	public MatrixStack(){
		stack = new float[32*MAX_DEPTH];
		// Holds two matrices side by side, [0..15] and [16..31], so an incoming operand and a copy
		// of the current matrix never overwrite each other.
		scratch = new float[32];

		setIdentity();
	}
	

	
	private void checkRange(int delta) {
		
		// delta counts matrices, not floats. For example, delta 1 from top 0 gives newTop 16.
		int newTop = top + 16*delta;
		if( newTop < 0 ) {
			
			throw new IllegalArgumentException("stack underflow");
		}
		// The target entry needs 16 floats starting at newTop.
		if( (newTop + 16) > stack.length ) {
			
			throw new IllegalArgumentException("stack overflow");
		}
	}
	

	private void moveTop(int delta) {
		
		top += 16*delta;
	}
	

	
	/**
	 * Stores the identity matrix in the top of the stack.
	 */
	public final void setIdentity() {
		
		Matrix.setIdentityM(stack, top);
	}

	
	/**
	 * Multiplies the current matrix with a scaling matrix and stores the
	 * result in the current matrix.
	 * 
	 * @param sx
	 * @param sy
	 * @param sz
	 */
	public final void scale(float sx, float sy, float sz) {
		
		Matrix.scaleM(stack, top, sx, sy, sz);
	}
	

	public final void scale(int sx, int sy, int sz) {
		
		scale(sx*FIXED_BACK, sy*FIXED_BACK, sz*FIXED_BACK);
	}
	
	/**
	 * Multiplies the current matrix with the result of a rotation about the 
	 * specified line and stores the result in the current matrix.  (x,y,z) define
	 * the line about which to rotate.
	 * 
	 * @param angle	rotation angle in degrees
	 * @param x		x-coordinate of line 
	 * @param y		y-coordinate of line
	 * @param z		z-coordinate of line
	 */
	public final void rotate(float angle, float x, float y, float z) {
		

		// Build the rotation in scratch[0..15], copy the current matrix to scratch[16..31]
		// and store current * rotation in the current matrix
		Matrix.setRotateM(scratch, 0, angle, x, y, z);
		System.arraycopy(stack, top, scratch, 16, 16);
		Matrix.multiplyMM(stack, top, scratch, 16, scratch, 0);
	}
	

	public final void rotate(int angle, int x, int y, int z) {
		
		rotate(angle*FIXED_BACK, x*FIXED_BACK, y*FIXED_BACK, z*FIXED_BACK);
	}
	

	/**
	 * Defines a perspective projection matrix.
	 * 
	 * Multiplies the current matrix with a perspective matrix and stores the
	 * result in the current matrix.
	 * 
	 * @param left	coordinate of the left vertical clipping plane
	 * @param right	coordinate of the right vertical clipping plane
	 * @param bottom	coordinate of the bottom horizontal clipping plane	
	 * @param top		coordinate of the top horizontal clipping plane	
	 * @param near		distance to the nearer clipping plane
	 * @param far		distance to the farther clipping plane
	 */
	public final void frustum(float left, float right, float bottom,
			float top, float near, float far) {

		Matrix.frustumM(stack, this.top, left, right, bottom, top, near, far);
	}
	

	public final void frustum(int left, int right, int bottom, int top, int near, int far) {

		frustum(left*FIXED_BACK, right*FIXED_BACK, bottom*FIXED_BACK, top*FIXED_BACK, near*FIXED_BACK, far*FIXED_BACK);
	}

	
	public final void loadFloats(FloatBuffer floatBuffer) {
		
		// Reads exactly 16 floats and advances the buffer position by 16. It throws if fewer than
		// 16 remain.
		floatBuffer.get(stack, top, 16);
	}
	

	public final void loadFixed(IntBuffer fixedBuffer) {
		
		for( int i=0; i<16; i++ ) {
			stack[top+i] = FIXED_BACK*fixedBuffer.get();
		}
	}

	

	public final void store(float[] values) {
		
		System.arraycopy(stack, top, values, 0, 16);
	}
	

	public final void load(float[] values, int offset) {
		
		System.arraycopy(values, offset, stack, top, 16);
	}
	

	public final void loadFixedArray(int[] values, int offset) {
		
		for( int i=0; i<16; i++ ) {
			stack[top+i] = FIXED_BACK*values[offset+i];
		}
	}
	

	public final void pop() {
		
		// Throws without moving top when the current entry is already the bottom one.
		checkRange(-1);
		
		moveTop(-1);
	}
	

	public final void multiplyFloats(FloatBuffer lhsFloats) {

		
		// The operand goes into the upper half of scratch, because multiply copies the current
		// matrix into the lower half.
		lhsFloats.get(scratch, 16, 16);
		multiply(scratch, 16);
	}
	
	/**
	 * Multiplies the current matrix with a matrix of 16 fixed point values
	 * read from the buffer and stores the result in the current matrix.
	 * 
	 * @param lhsFixed	buffer holding the fixed point matrix
	 */
	public final void multiplyFixed(IntBuffer lhsFixed) {
		
		for( int i=0; i<16; i++ ) {
			// Upper half for the same reason as in multiplyFloats. Each int is 16.16 fixed point.
			scratch[i+16] = FIXED_BACK*lhsFixed.get();
		}
		multiply(scratch, 16);
	}
	
	

	public final void translate(float tx, float ty, float tz) {
		
		Matrix.translateM(stack, top, tx, ty, tz);
	}
	

	public final void ortho(float left, float right, float bottom, float top, float near, float far) {

		Matrix.orthoM(stack, this.top, left, right, bottom, top, near, far);
	}
	

	public final void translate(int tx, int ty, int tz) {
		
		translate(tx*FIXED_BACK, ty*FIXED_BACK, tz*FIXED_BACK);
	}
	

	public final void ortho(int left, int right, int bottom, int top, int near, int far) {

		ortho(left*FIXED_BACK, right*FIXED_BACK, bottom*FIXED_BACK, top*FIXED_BACK, near*FIXED_BACK, far*FIXED_BACK);
	}
	

	public final void multiply(float[] rhs, int offset) {
		
		// Matrix.multiplyMM is undefined when the result overlaps an input, so the current matrix
		// is copied out first. The result is current * rhs.
		System.arraycopy(stack, top, scratch, 0, 16);
		Matrix.multiplyMM(stack, top, scratch, 0, rhs, offset);
	}
	

	public final void multiplyFixedArray(int[] rhsFixedArray, int offset)
	{
		
		for( int i=0; i<16; i++ ) {
			scratch[i+16] = FIXED_BACK*rhsFixedArray[offset+i];
		}
		multiply(scratch, 16);
	}

	private static final int MAX_DEPTH = 16;
	/**
	 * 16.16 fixed point to float. For example, 65536 becomes 1.0 and 32768 becomes 0.5.
	 */
	private static final float FIXED_BACK = 1/65536.0f;
	
	

	public final void push() {
		
		checkRange(1);
		// The new entry starts as a copy of the one below it, so pop returns to the matrix that
		// was current before push.
		System.arraycopy(stack, top, stack, top+16, 16);
		moveTop(1);
	}
	


}
