/*
 * Holds one indexed triangle mesh for OpenGL ES 1.x. It keeps vertex, normal, index and
 * texture-coordinate arrays, each with a native buffer built from it, plus a transform, a color
 * material, and texture and blend settings. Subclasses supply geometry through the protected
 * setters. render binds the buffers and material, applies translation then rotation inside a
 * push/pop pair only when one is nonzero, draws, and can store the resulting modelview through
 * loadMatrix; picking overrides such as Plane.intersects invert that stored matrix. clone gives
 * the copy its own arrays and buffers, and mergeFrom folds a second mesh into this one.
 */
package com.gl.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Model3D implements Cloneable {
	private static final boolean DEBUG = false;
	protected float translationX;
	protected float translationY;
	protected float translationZ;
	protected float rotationX;
	protected float rotationY;
	protected float rotationZ;
	protected Model3D parent = null;
	protected boolean visible = true;
	protected FloatBuffer vertexBuffer = null;
	protected float[] vertices = null;
	protected ShortBuffer indexBuffer = null;
	protected short[] indices = null;
	/**
	 * Count handed to glDrawElements; setIndices sets it to the array length, or to 0 for a null
	 * array so nothing is drawn.
	 */
	protected int indexCount = -1;
	protected FloatBuffer normalBuffer = null;
	protected float[] normals = null;
	private float[] texCoords = null;
	private FloatBuffer texCoordBuffer;
	private int textureId = -1;
	private boolean textured = false;
	private boolean additive = false;
	private boolean alphaBlend = false;
	private float[] color = null;
	/**
	 * Sent as ambient and diffuse material on every render; setColor rebuilds it from color, while
	 * setMaterial can swap in any other buffer.
	 */
	private FloatBuffer materialBuffer = null;
	private boolean hasTranslation = false;
	private boolean hasRotation = false;
	private Quality quality = Quality.High;
	protected float[] matrix = new float[16];
	/**
	 * render draws this model only on the call whose checkQuality argument equals this flag.
	 */
	private boolean pass = false;

	public Model3D() {
		// The array must exist before setColor writes into it; setColor can be overridden, so an
		// override runs here before the subclass's own fields are set.
		color = new float[4];
		setColor(1.0f, 1.0f, 1.0f, 1.0f);
	}

	public void setTranslationX(final float translationX) {
		this.translationX = translationX;
		// Recomputed from all three axes, so clearing one offset keeps the flag while another is
		// nonzero.
		hasTranslation = this.translationX != 0 || translationY != 0 || translationZ != 0;
	}

	public void setTranslation(final float x, final float y, final float z) {
		this.translationX = x;
		this.translationY = y;
		this.translationZ = z;
		hasTranslation = this.translationX != 0 || translationY != 0 || translationZ != 0;
	}

	public void setColor(final float r, final float g, final float b, final float a) {
		this.color[0] = r;
		this.color[1] = g;
		this.color[2] = b;
		this.color[3] = a;
		materialBuffer = GeometryUtils.toFloatBuffer(color);
	}

	/**
	 * Builds two texture coordinates per vertex, reading the vertices as rows of w vertices. In
	 * each row the four vertices after the first rows ones form a band mapped to a full quad, u 0
	 * to 1, over that band's own v strip; every other vertex gets u 1 and one shared v.
	 */
	protected final void buildTexCoordGrid(final int rows, final int cols, final int rotOffset, final int textureSize) {
		final float[] newTexCoords = new float[(vertices.length / 3) * 2];
		final float p = 1.0f / textureSize;
		final int w = cols + 4 + rows;
		final int px = vertices.length / (w * 3);
		// py is the largest power of two not above px and pz is twice that, so any px of 1 or more
		// passes the test below; px 5 gives py 4 and pz 8. A px of 0 makes py and pz 0, so the
		// fill is skipped and all coordinates stay 0.
		final int py = (int) Math.pow(2, (int) (Math.log(px) / Math.log(2)));
		final int pz = py * 2;

		if (px < pz) {
			float offsetY = px * (p * rotOffset);
			offsetY += 2 * (p / 2);
			int col = 0;

			for (int index = 0; index < newTexCoords.length; index++) {
				final int rowPosition = index % (w * 2);

				if (rowPosition >= rows * 2 && rowPosition < rows * 2 + 8) {
					float xx = 0;

					for (int j = 0; j < 4; j++) {
						switch (j) {
						case 0:
						case 3:
							xx = 0;
							break;
						case 1:
						case 2:
							xx = 1;
							break;
						}

						newTexCoords[j * 2 + index] = xx;
					}

					xx = 0;

					for (int j = 0; j < 4; j++) {
						switch (j) {
						case 0:
						case 1:
							// Band v spans col/pz to (col+1)/pz, inset half a texel at each end;
							// pz 8 and textureSize 256 give 1/512 to 1/8 - 1/512 for col 0, and
							// each later band moves to the next strip.
							xx = (1.0f / pz) * (col + 1) - p / 2;
							break;
						case 2:
						case 3:
							xx = (1.0f / pz) * col + p / 2;
							break;
						}

						newTexCoords[j * 2 + 1 + index] = xx;
					}

					col++;
					index += 7;

				} else if (index % 2 == 0) {
					newTexCoords[index] = 1;

				} else {
					newTexCoords[index] = offsetY;
				}
			}
		}

		setTexCoords(newTexCoords);
	}

	public final void setTexture(final int textureId, final boolean alphaBlend, final boolean additiveBlend) {
		this.alphaBlend = alphaBlend;
		additive = additiveBlend;
		this.textureId = textureId;
		// -1 means no texture; any other id makes render bind it, and the two blend flags only
		// take effect while textured.
		textured = this.textureId != -1;
	}

	public void setQuality(final Quality quality) {
		this.quality = quality;
	}

	public void setMaterial(final FloatBuffer buffer) {
		materialBuffer = buffer;
	}

	/**
	 * Only GL11 can read the current modelview back, so on GL10 the copy comes from matrixGrabber.
	 */
	public final void loadMatrix(final GL10 gl10, final boolean gl11, final MatrixGrabber matrixGrabber) {
		if (gl11) {
			((GL11) gl10).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, matrix, 0);

		} else {
			matrixGrabber.getCurrentModelView(gl10);

			for (int i = 0; i < matrix.length; i++) {
				matrix[i] = matrixGrabber.modelMatrix[i];
			}
		}
	}

	public void render(final GL10 gl10, final boolean checkQuality, final boolean gl11, final boolean renderToTexture,
			final boolean alwaysLoadMatrix, final MatrixGrabber matrixGrabber) {
		if (!visible || pass != checkQuality) {
			return;
		}

		if (hasTranslation || hasRotation) {
			gl10.glPushMatrix();
		}

		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl10.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
		gl10.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE, materialBuffer);

		if (textured) {
			if (alphaBlend) {
				gl10.glEnable(GL10.GL_BLEND);

				if (additive) {
					// GL_ONE adds the source color without scaling it by its alpha, while the
					// destination is still scaled by one minus source alpha.
					gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

				} else {
					gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}
			}

			gl10.glEnable(GL10.GL_TEXTURE_2D);
			gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		}

		// Translation is issued before the rotations, so vertices are rotated about their own
		// origin first, Z then Y then X, and only then moved.
		if (hasTranslation) {
			gl10.glTranslatef(translationX, translationY, translationZ);
		}

		if (hasRotation) {
			gl10.glRotatef(rotationX, 1.0f, 0.0f, 0.0f);
			gl10.glRotatef(rotationY, 0.0f, 1.0f, 0.0f);
			gl10.glRotatef(rotationZ, 0.0f, 0.0f, 1.0f);
		}

		// Indices are read as unsigned 16-bit values, so one mesh can address at most 65536
		// vertices.
		gl10.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);

		if (textured) {
			gl10.glDisable(GL10.GL_TEXTURE_2D);

			if (alphaBlend) {
				gl10.glDisable(GL10.GL_BLEND);
			}
		}

		// Runs before the pop, so the stored matrix includes this model's own translation and
		// rotation.
		if (alwaysLoadMatrix) {
			loadMatrix(gl10, gl11, matrixGrabber);
		}

		if (hasTranslation || hasRotation) {
			gl10.glPopMatrix();
		}
	}

	/**
	 * A null array is stored, but the previous buffer is kept and render keeps using it.
	 */
	protected final void setVertices(final float[] vertices) {
		this.vertices = vertices;

		if (this.vertices != null) {
			vertexBuffer = GeometryUtils.toFloatBuffer(vertices);
		}
	}

	protected final void setIndices(final short[] indices) {
		this.indices = indices;

		if (this.indices != null) {
			// GL reads client arrays from native memory, so the buffer is direct and in native
			// byte order, at two bytes per index.
			final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
			byteBuffer.order(ByteOrder.nativeOrder());
			final ShortBuffer buffer = byteBuffer.asShortBuffer();
			buffer.put(indices);
			((Buffer) buffer).position(0);
			indexBuffer = buffer;
			indexCount = indices.length;

		} else {
			indexCount = 0;
		}
	}

	public boolean intersects(final PickRay pickRay, final float x, final float y, final float z) {
		return intersects(pickRay, Side.Top.flag | Side.Bottom.flag | Side.Left.flag | Side.Right.flag
				| Side.Front.flag | Side.Back.flag, x, y, z);
	}

	public boolean intersects(final PickRay pickRay, final int sides, final float x, final float y, final float z) {
		return false;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	/**
	 * Stores its arguments, in the order given, over the color array and returns a buffer of them.
	 * The color that setColor stored changes too, while materialBuffer is not replaced.
	 */
	public final FloatBuffer createColorBuffer(final float a, final float r, final float g, final float b) {
		color[0] = a;
		color[1] = r;
		color[2] = g;
		color[3] = b;
		return GeometryUtils.toFloatBuffer(color);
	}

	public void setTranslationY(final float translationY) {
		this.translationY = translationY;
		hasTranslation = translationX != 0 || this.translationY != 0 || translationZ != 0;
	}

	public void setRotation(final float x, final float y, final float z) {
		this.rotationX = x;
		this.rotationY = y;
		this.rotationZ = z;
		hasRotation = this.rotationX != 0 || this.rotationY != 0 || this.rotationZ != 0;
	}

	protected final void setNormals(final float[] normals) {
		this.normals = normals;

		if (this.normals != null) {
			normalBuffer = GeometryUtils.toFloatBuffer(normals);
		}
	}

	public void setTranslationZ(final float translationZ) {
		this.translationZ = translationZ;
		hasTranslation = translationX != 0 || translationY != 0 || this.translationZ != 0;
	}

	public final void setParent(final Model3D parent) {
		this.parent = parent;
	}

	protected final void setTexCoords(final float[] texCoords) {
		this.texCoords = texCoords;

		if (this.texCoords != null) {
			texCoordBuffer = GeometryUtils.toFloatBuffer(texCoords);
		}
	}

	/**
	 * Object.clone copies fields shallowly, so each array is cloned and its buffer rebuilt through
	 * the setters. parent stays the same object, and setColor replaces any buffer given through
	 * setMaterial. The result is null only if Object.clone throws.
	 */
	@Override
	public Object clone() {
		Model3D o = null;

		try {
			o = (Model3D) super.clone();
			o.color = color.clone();
			o.matrix = matrix.clone();

			if (vertices != null) {
				o.setVertices(vertices.clone());
			}

			if (normals != null) {
				o.setNormals(normals.clone());
			}

			if (indices != null) {
				o.setIndices(indices.clone());
			}

			o.setColor(color[0], color[1], color[2], color[3]);

			if (texCoords != null) {
				o.setTexCoords(texCoords.clone());
			}

		} catch (final CloneNotSupportedException e) {
		}

		return o;
	}

	/**
	 * Adds source's mesh to this one, shifted by source's translation but not rotated. Indices are
	 * taken in groups of six, two triangles per quad. When a source quad matches one of this
	 * model's quads by GeometryUtils.sameTriangle, both are dropped, so faces the two meshes share
	 * vanish from the result.
	 */
	protected final void mergeFrom(final Model3D source) {
		int r;
		final float[] verticesCopy = new float[source.vertices.length];
		final float x = source.translationX;
		final float y = source.translationY;
		final float z = source.translationZ;

		for (int i = 0; i < verticesCopy.length; i += 3) {
			verticesCopy[i] += source.vertices[i] + x;
			verticesCopy[i + 1] += source.vertices[i + 1] + y;
			verticesCopy[i + 2] += source.vertices[i + 2] + z;
		}

		if (indices != null) {
			final short[] tris = new short[source.indices.length];
			int k = 0;
			int n;
			final Set<Short> sharedTriangles = new TreeSet<Short>();

			for (int i = 0; i < source.indices.length / 6; i++) {
				n = -1;

				for (int j = 0; j < indices.length / 6; j++) {
					if (GeometryUtils.sameTriangle(vertices, indices, j * 6, verticesCopy, source.indices, i * 6)) {
						n = j;
						break;
					}
				}

				if (n != -1) {
					sharedTriangles.add((short) n);

				} else {
					// Source vertices are placed after the current ones, so their indices shift by
					// the current vertex count; with 4 current vertices, source index 2 becomes 6.
					tris[k] = (short) (source.indices[i * 6] + vertices.length / 3);
					tris[k + 1] = (short) (source.indices[i * 6 + 1] + vertices.length / 3);
					tris[k + 2] = (short) (source.indices[i * 6 + 2] + vertices.length / 3);
					tris[k + 3] = (short) (source.indices[i * 6 + 3] + vertices.length / 3);
					tris[k + 4] = (short) (source.indices[i * 6 + 4] + vertices.length / 3);
					tris[k + 5] = (short) (source.indices[i * 6 + 5] + vertices.length / 3);
					k += 6;
				}
			}

			final short[] addedTriangles = GeometryUtils.resizeShorts(tris, k);
			k = 0;

			final short[] oldTriangles = new short[indices.length];

			for (int i = 0; i < indices.length / 6; i++) {
				if (!sharedTriangles.contains((short) i)) {
					oldTriangles[k] = indices[i * 6];
					oldTriangles[k + 1] = indices[i * 6 + 1];
					oldTriangles[k + 2] = indices[i * 6 + 2];
					oldTriangles[k + 3] = indices[i * 6 + 3];
					oldTriangles[k + 4] = indices[i * 6 + 4];
					oldTriangles[k + 5] = indices[i * 6 + 5];
					k += 6;
				}
			}

			final short[] newIndices = GeometryUtils.resizeShorts(oldTriangles, k);

			if (DEBUG) {
				r = (source.indices.length / 3) + (indices.length / 3) - (sharedTriangles.size() * 4);
				String.format("Merged %d triangles into %d triangles, removed %d triangles, new triangle count: %d",
						source.indices.length / 3, indices.length / 3, sharedTriangles.size() * 4, r);
			}

			final short[] refIndices = new short[newIndices.length + addedTriangles.length];
			System.arraycopy(newIndices, 0, refIndices, 0, newIndices.length);
			System.arraycopy(addedTriangles, 0, refIndices, newIndices.length, addedTriangles.length);

			setIndices(refIndices);
			setVertices(GeometryUtils.concatFloats(vertices, verticesCopy));
			setNormals(GeometryUtils.concatFloats(normals, source.normals));

		} else {
			// With no indices here, this model's old vertices and normals are replaced, and the
			// source indices are used as they are, since the copied vertices start at 0.
			setIndices(source.indices);
			setVertices(verticesCopy);
			setNormals(source.normals);

			if (DEBUG) {
				r = source.indices.length / 3;
				String.format("Added %d triangles", r);
			}
		}
	}

	public void setPass(final boolean pass) {
		this.pass = pass;
	}

	public final Quality getQuality() {
		return quality;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final float getTranslationX() {
		return translationX;
	}

	public final float getTranslationY() {
		return translationY;
	}

	public final float getTranslationZ() {
		return translationZ;
	}

	public final float getRotationX() {
		return rotationX;
	}

	public final float getRotationY() {
		return rotationY;
	}

	public final float getRotationZ() {
		return rotationZ;
	}

	public final boolean isPass() {
		return pass;
	}
}
