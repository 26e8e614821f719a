package com.gl.scene;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <code>FontHeader</code>
 * 
 * <p>Header data structure for widget fonts.</p>
 * 
 */
public final class FontHeader {

	public int width = 0;
	public int height = 0;
	public int cellWidth = 0;
	public int cellHeight = 0;
	public int cellsPerRow = 0;
	public int firstChar = 0;
	public int[] charWidths = new int[256];

	/**
	 * reverses the byte order of a 32-bit integer.
	 */
	private static int reverseBytes(int x) {
	    // The header is little-endian while readInt is big-endian; e.g. 0x01000000 becomes 1.
	    return (x >>> 24) | (x << 24) | (x << 8 & 0x00ff0000) | (x >> 8 & 0x0000ff00);
	}
	
	/**
	 * reads the font cell specification from an input stream.
	 */
	public static FontHeader read(InputStream is) throws IOException {
		final FontHeader header = new FontHeader();
		DataInputStream dis = new DataInputStream(is);
		header.width = reverseBytes(dis.readInt());
		header.height = reverseBytes(dis.readInt());
		header.cellWidth = reverseBytes(dis.readInt());
		header.cellHeight = reverseBytes(dis.readInt());
		// Columns and cellHeight must be positive, which also guards the division below.
		if (!(header.cellWidth > 0 && header.cellHeight > 0)) {
			throw new IOException("Invalid header content");
		}
		// Integer division; e.g. width 256 and 16 cellWidth give 16.
		header.cellsPerRow = header.width / header.cellWidth;
		header.firstChar = dis.readUnsignedByte();
		// The charWidths is 256 unsigned bytes, each 0..255.
		for (int i = 0; i < 256; i++) {
			header.charWidths[i] = dis.readUnsignedByte();
		}
		// Closing the DataInputStream also closes the caller's stream.
		dis.close();
		return header;
	}
}
