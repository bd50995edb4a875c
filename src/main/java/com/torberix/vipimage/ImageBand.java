/*
 * Row span, size, head blank and column offsets of a band or line.
 */
package com.torberix.vipimage;

public class ImageBand {
	public int headBlank;
	public int startRow;
	public int endRow;
	public int width;
	public int height;
	public int marker;
	public int padding;

}
