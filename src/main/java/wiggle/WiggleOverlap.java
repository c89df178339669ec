package wiggle;

import indexing.LookupFeature;
import indexing.Overlap;

import java.io.IOException;

/**
 * Class for getting overlaps between DataView windows and fixedStepWiggle
 * features.
 */
public class WiggleOverlap extends Overlap {
	/**
	 * Kept across getOverlap calls, so its forward-only position state carries from one window to
	 * the next.
	 */
	protected WiggleBufferIndexCalculator IndexCalculator;

	public WiggleOverlap(WiggleBufferIndexCalculator c) {
		IndexCalculator = c;
	}

	/**
	 * Stores coordinates in parent Overlap class using methods from Overlap class
	 */
	public LookupFeature getOverlap(LookupFeature f, String chr, int start, int end) throws IOException {
		// Bounds are snapped to bin positions before any buffer lookup.
		computeCoord(f, chr, start, end);

		/*
		 * If the query dataview window is identical to the feature, return the feature.
		 * Check in coordinate space not buffer space.
		 */
		if (getOverlapCoordStart() == f.getStart() && getOverlapCoordEnd() == f.getEnd() + 1)
			return f;

		/*
		 * No overlap - just to keep track of current window. Since we do this before
		 * getting buffer positions, we are making sure to keep track of coordinates.
		 * The returned feature has no buffer positions.
		 */
		if (getOverlapCoordStart() == getOverlapCoordEnd())
			return new WiggleLookupFeature(f.getSampleName(), f.getChr(), getOverlapCoordStart(),
					getOverlapCoordEnd(), f.getStep(), f.getFileWrapper());

		/*
		 * Coordinates stored, definitely has overlap. Create and return new feature
		 * representing the overlap calculated.
		 */
		computeBufferPositions(f);

		// The start offset is either the feature's header offset or the newline before the first
		// value. Both work because getFeatureValues reads every value after it.
		return new WiggleLookupFeature(f.getSampleName(), f.getChr(), getOverlapCoordStart(),
				getOverlapCoordEnd(), f.getStep(), f.getFileWrapper(), getOverlapBufferStart(),
				getOverlapBufferEnd());
	}

	/**
	 * Use Overlap method to get coordinates and then use those to calculate position
	 * in buffer.
	 */
	protected void computeBufferPositions(LookupFeature f) throws IOException {
		// If an overlap coordinate is the same as a feature boundary, we don't
		// need to look in the buffer. Just use inherent feature boundary.
		if (getOverlapCoordStart() == f.getStart())
			bStart = f.getStartOffset();
		else {
			// Must come before the end lookup, because the calculator only moves forward within
			// one feature.
			bStart = IndexCalculator.getBufferPosition(f, getOverlapCoordStart());
		}
		// The overlap end is exclusive, so feature end + 1 means the rest of the feature, and the
		// stored end offset is used without reading values. The start check above likewise keeps
		// findBufferCoord from being called with ntDiff 0.
		if (getOverlapCoordEnd() == f.getEnd() + 1)
			bEnd = f.getEndOffset();
		else
			bEnd = IndexCalculator.getBufferPosition(f, getOverlapCoordEnd());

		// Reset indexcalculator bufferstart
		IndexCalculator.reset(bStart, getOverlapCoordStart());
	}

	/**
	 * In fixed step wiggle format, the feature can be binned with a step size > 1.
	 * The dataview windows, however, are going to have a step size of 1.
	 * 
	 * This method adjusts an overlap to fall within the allotted bins in a
	 * FixedStepWiggle file by re-calculating the start and end positions of the
	 * window.
	 * 
	 * @param f
	 */
	protected void computeBinnedOverlapCoord(LookupFeature f) {
		// Check to see if modifications will be necessary
		if (f.getStep() == 1)
			return;

		// Find bin at or to right of this
		int bIndex = (int) Math.ceil(((double) getOverlapCoordStart() - f.getStart()) / f.getStep());
		// With start 100, step 5 and overlap 112 to 131, bIndex is 3 and binStart is 115. vCount
		// is ceil(16 / 5) = 4, so binEnd is 135, covering bins 115 to 130.
		int binStart = f.getStart() + bIndex * f.getStep();

		// Find out how many values will show up
		int vCount = (int) Math.ceil(((double) getOverlapCoordEnd() - binStart) / f.getStep());
		// Both ends round up, so the new end can pass the original one. A window holding no bin
		// start, such as 112 to 113 above, ends with start equal to end, which getOverlap treats
		// as no overlap.
		int binEnd = binStart + vCount * f.getStep();

		setOverlapCoordStart(binStart);
		setOverlapCoordEnd(binEnd);
	}

	/**
	 * Calculate overlap coordinates using parent method, then align them to the
	 * bins of the feature.
	 * 
	 * @param f
	 * @param chr
	 * @param start
	 * @param end
	 */
	protected void computeCoord(LookupFeature f, String chr, int start, int end) {
		// Calculate overlap coords using default Overlap coordinate
		// calculation method
		computeOverlapCoord(f, chr, start, end);

		// Check to make sure boundaries are on data points
		computeBinnedOverlapCoord(f);
	}
}
