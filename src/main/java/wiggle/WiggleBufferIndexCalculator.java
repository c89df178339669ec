package wiggle;

import indexing.LookupFeature;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import parser.DataParserFactory;
import parser.IterableDataFileParser;

/**
 * Used when computing a dataview.
 */
public class WiggleBufferIndexCalculator {

	protected static Logger logger = Logger.getLogger(WiggleBufferIndexCalculator.class.getName());
	/**
	 * The last query is kept so that later queries on the same feature continue forward from it
	 * without reloading.
	 */
	IterableWiggleParser fDataParser;
	LookupFeature prevFeature;
	int prevChrPos;
	int prevLocalBuffPos;

	/**
	 * Constructor
	 * 
	 * @param dataFile
	 *            : File to query
	 * @throws IOException
	 */
	public WiggleBufferIndexCalculator(File dataFile) throws IOException, IllegalArgumentException {

		// Chooses the parser from the file contents; a file of another type is refused.
		IterableDataFileParser p = DataParserFactory.getDataFileParser(dataFile);

		if (!p.getFileType().equals("fixedStepWiggle")) {
			logger.severe(WiggleBufferIndexCalculator.class.getName() + " Error: "
					+ "Not appropriate for data file of type " + p.getFileType());
			throw new IllegalArgumentException("Not appropriate for data file of type " + p.getFileType());
		}

		fDataParser = (IterableWiggleParser) p;
	}

	/**
	 * Find buffer position by calculating the number of values between two genomic
	 * coordinates and adding that to the global buffer position. gPos must be
	 * downstream of the previously queried position, unless a new feature is passed
	 * in.
	 * 
	 * 
	 * @param feature
	 *            : The original query. Used to ensure buffer loaded with correct
	 *            range, if first call to getBufferPosition with this feature.
	 * @param chrPos
	 *            : The genome coordinate to find corresponding buffer coordinate
	 *            for.
	 */
	public int getBufferPosition(LookupFeature feature, int chrPos) throws IOException {
		int localBuffPos = -1;

		// Check if calling for same feature again, if so, don't need to update buffer.
		// Just advance to position.
		if (prevFeature != null && prevFeature.equals(feature)) {
			// A repeated query returns the cached position and leaves the parser pointer
			// untouched.
			if (chrPos == prevChrPos) {
				// We've done this before, just return the same buffer start index as before
				localBuffPos = prevLocalBuffPos;
			} else if (chrPos > prevChrPos) {
				// Next position is downstream. Need to advance buffer coordinate.
				int ntDiff = chrPos - prevChrPos;
				// Moves on from the previous value, reading ntDiff / step more values.
				localBuffPos = findBufferCoord(ntDiff, feature.getStep());
			} else {
				// Within one feature, queries must not move upstream; passing a new feature lifts
				// this.
				throw new IllegalArgumentException(
						WiggleBufferIndexCalculator.class.getName() + " Error: "
								+ "Expect to process features in chromosome order. Cannot retrieve values starting upstream " + "of previous query: "
								+ feature.getChr() + " " + chrPos + " " + prevChrPos);
			}
		} else {
			// New feature first use. Need to get buffer containing feature and advance to
			// chrPos.
			int bufferEnd = fDataParser.getGlobalBufferStart() + fDataParser.getBufferSize();
			// Reset buffer to start with the new feature.
			if (feature.getEndOffset() > bufferEnd) {
				// Requested size is larger than buffer. Just reload the whole thing, starting
				// at the required position.
				fDataParser.updateBuffer(feature.getStartOffset());
			} else {// Don't need to change the global buffer start position to encompass the
					// requested range. Just update the local pointer into the buffer.
				int localBufferStart = feature.getStartOffset() - fDataParser.getGlobalBufferStart();
				// The feature fits within the current buffer, so only the local pointer moves back
				// to its start.
				fDataParser.setLocalFeatureBufferStart(localBufferStart);
			}
			// Requeried genomic coordinate of feature will be contained in buffer region.
			// Need to get number of values difference between that and the one requested
			// here.
			int ntDiff = chrPos - feature.getStart();
			// Reading ntDiff / step values from the feature start stops at the end of the value
			// for chrPos - step, which is where the newline of chrPos's value begins. With start
			// 100, step 5 and chrPos 110, the values for 100 and 105 are read.
			localBuffPos = findBufferCoord(ntDiff, feature.getStep());
		}

		// Update fields with current buffer info
		prevFeature = feature;
		// Reached only after findBufferCoord succeeds, so a failed lookup leaves the previous
		// query recorded.
		prevChrPos = chrPos;
		prevLocalBuffPos = localBuffPos;
		// Returns an absolute position: global buffer start plus the local end of the last value
		// read.
		return fDataParser.getGlobalBufferStart() + localBuffPos;
	}

	/**
	 * Iterates over fixed step values to get the difference.
	 * 
	 * @param ntDiff
	 * @return
	 * @throws IOException
	 */
	protected int findBufferCoord(int ntDiff, int step) throws IOException {
		// Stays null if ntDiff is 0; unboxing it on return then throws NullPointerException.
		Integer matchStart = null;
		// Each value read covers step bases. ntDiff 10 with step 5 reads two values; ntDiff 12
		// reads three, reaches 15 and fails the check below.
		int valuesSoFar = 0;
		while (valuesSoFar < ntDiff) {
			Integer nextVal = fDataParser.nextFeatureValueBufferEnd();
			if (nextVal != null) {
				matchStart = nextVal;
				valuesSoFar += step;
			} else {
				// The parser has no more values in its current buffer; nothing is reloaded here.
				break;
			}
		}
		// ntDiff must be a multiple of step and have enough values in the buffer, otherwise this
		// throws.
		if (valuesSoFar != ntDiff) {
			throw new IOException(
					WiggleBufferIndexCalculator.class.getName() + " Error: "
							+ "Did not find expected number of values: " + valuesSoFar + " " + ntDiff);
			// If can't find expected values,
			// don't update anything
		}
		return matchStart;
	}

	/**
	 * Requires that pBuffPos be larger than or equal to the global buffer start.
	 * Moves the local pointer instead of resetting the buffer.
	 * 
	 * @param pBuffPos
	 * @param pChrPos
	 */
	protected void reset(int pBuffPos, int pChrPos) {
		// The buffer is never reloaded here, so the position must already be inside it.
		int globalBufferStart = fDataParser.getGlobalBufferStart();
		if (pBuffPos < globalBufferStart) {
			System.err.println("Error: globalBufferStart cannot be larger than requested buffer start: " + globalBufferStart + " " + pBuffPos);
			// System.exit ends the whole JVM, not just this query.
			System.exit(1);
		}
		int localBufferStart = pBuffPos - globalBufferStart;
		fDataParser.setLocalFeatureBufferStart(localBufferStart);

		// Update global fields
		prevLocalBuffPos = localBufferStart;
		prevChrPos = pChrPos;
	}

}
