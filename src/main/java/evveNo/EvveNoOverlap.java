package evveNo;

import indexing.LookupFeature;
import indexing.Overlap;

import java.io.IOException;

/**
 * Class for getting overlaps between DataView windows and evveNo features.
 */

public class EvveNoOverlap extends Overlap {

	public EvveNoOverlap() {

	}

	/**
	 * Stores coordinates in parent Overlap class
	 */
	public LookupFeature getOverlap(LookupFeature f, String chr, int start, int end) throws IOException {
		// Overlap bounds are stored in the parent class and read back below; this must run before
		// the getters.
		computeOverlapCoord(f, chr, start, end);

		/*
		 * Coordinates stored. Create and return new feature representing the overlap
		 * calculated.
		 */
		return new EvveNoLookupFeature(f.getSampleName(), f.getChr(), f.getStrand(), getOverlapCoordStart(),
				getOverlapCoordEnd(), f.getFileWrapper(), f.getStartOffset().intValue(), f.getEndOffset().intValue());

	}

}
