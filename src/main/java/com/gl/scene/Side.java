/*
 * One bit per face of a box, each a distinct power of two, so several sides can be combined in one
 * int mask.
 */
package com.gl.scene;

/**
 * <code>Side</code> 
 * 
 */
public enum Side {

	Top(0x01),
	Bottom(0x02),
	Left(0x04),
	Right(0x08),
	Front(0x10),
	Back(0x20);
	
	public int flag = 0;
	
	private Side(int flag) {
		this.flag = flag;
	}
}
