package bedGraph;

import indexing.LookupFeature;
import indexing.Overlap;

import java.io.IOException;

/**
 * Class for getting overlaps between DataView windows and bedGraph features.
 */

public class BedGraphOverlap extends Overlap {

	/**
	 * Overlap bounds are held in the parent's fields, and each getOverlap call overwrites them, so
	 * one instance can be reused across regions. The returned feature keeps the byte offsets of
	 * the whole feature f; only its coordinates are narrowed.
	 */
	public BedGraphOverlap() {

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
		return new BedGraphLookupFeature(f.getSampleName(), f.getChr(), f.getStrand(), getOverlapCoordStart(),
				getOverlapCoordEnd(), f.getFileWrapper(), f.getStartOffset().intValue(), f.getEndOffset().intValue());

	}

}
