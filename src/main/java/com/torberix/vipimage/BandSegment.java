/*
 * A piece of one band: length columns starting at image column srcX.
 */
package com.torberix.vipimage;

public class BandSegment {

	public int srcX;
	public int length;
	public ImageBand band;

}
