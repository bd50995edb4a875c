/*
 * Output line that adds an ordered list of BandSegment pieces, appended in draw order, to the row
 * span and column range it inherits from ImageBand.
 */
package com.torberix.vipimage;

import java.util.ArrayList;

public class BandLine extends ImageBand {
	private final ArrayList segments = new ArrayList();

	public int getSegmentCount() {
		return segments.size();
	}

	public BandSegment getSegment(int index) {
		return (BandSegment) segments.get(index);
	}

	public void addSegment(BandSegment segment) {
		segments.add(segment);
	}

	public void clearSegments() {
		segments.clear();
	}

}
