package bedGraph;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.io.File;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parser.IterableUCSCTrackFileParser;

/**
 * Stores metadata about a bedGraph file.
 * 
 * May have multiple samples. Format: * Track header line: track
 * type=bedGraph name="<string>" [optional attributes]
 * 
 * Feature line: <chr>\t<start>\t<end>\t<value>
 */
public class IterableBedGraphParser extends IterableUCSCTrackFileParser {
	/**
	 * Captures the quoted sample name; trailing whitespace is required, so a name at the very end
	 * of a line does not match.
	 */
	public static Pattern bedGraphHeader = Pattern.compile("name=\"([^\"]+)\"\\s+");
	/**
	 * Groups are chromosome without the "chr" prefix, start, end and value.
	 */
	public static Pattern bedGraphFeature = Pattern.compile("chr(\\w+)\\s+(\\d+)\\s+(\\d+)\\s+(-?\\d+\\.?\\d*)"); // chr1
																													// 3005696
																													// 3005828
																													// 0

	public Matcher bgh;
	/**
	 * Both matchers stay null until initializeMatchers binds them to fCurrentBuffer.
	 */
	public Matcher bgf;

	public IterableBedGraphParser(File file) {
		super(file);
	}

	public IterableBedGraphParser(FileWrapper wrapper) {
		super(wrapper);
	}

	/**
	 * Counts as bedGraph if any feature line appears anywhere in the buffer.
	 */
	public static boolean checkFileType(CharBuffer buffer) {
		// find(0) resets the matcher and scans the whole buffer from its start.
		Matcher bedGraphFeatureMatcher = bedGraphFeature.matcher(buffer);
		if (bedGraphFeatureMatcher.find(0)) {
			return true;
		} else
			return false;
	}

	public List<Float> getFeatureValues(int bufferStart, int bufferEnd, int expectedSize) {
		// expectedSize is used as the initial capacity, so a negative value throws
		// IllegalArgumentException.
		List<Float> values = new ArrayList<Float>(expectedSize);

		initializeSingleFeatureBuffer(bufferStart, bufferEnd);
		// A Matcher stays bound to the buffer it was created on, so the matchers are rebuilt after
		// the buffer is set.
		initializeMatchers();

		// Only the first line in the range is read; its single value is repeated expectedSize
		// times. With expectedSize 3 and value 0.5 this gives [0.5, 0.5, 0.5].
		bgf.find(0);
		// If find matched nothing, group throws IllegalStateException.
		float value = Float.parseFloat(bgf.group(4));
		for (int i = 0; i < expectedSize; i++)
			values.add(value);

		return values;
	}

	public String getFileType() {
		// The type is cached once found. A failed check leaves it null, so the next call checks
		// and logs again.
		if (fFileType == null) {
			/*
			 * Initialize buffer and try to get file type from there.
			 */
			if (fCurrentBuffer == null) {
				// Reads a small first buffer of 250, which is enough to find a feature line near
				// the top of the file.
				initialize(250);
			}
			if (IterableBedGraphParser.checkFileType(fCurrentBuffer)) {
				fFileType = "bedGraph";
			} else {
				// Nothing is thrown here; getFileType returns null.
				logger.severe(IterableBedGraphParser.class.getName() + "Error: unknown file type");
			}
		}
		return fFileType;
	}

	/**
	 * Returns whether another feature line is available, loading the next buffer
	 * if needed.
	 * 
	 */
	public boolean hasNext() {
		if (fCurrentBuffer == null)
			initialize();

		boolean hasNext = false;
		// Searches from the current feature start, so a feature already passed is never found
		// again.
		if (bgf.find(fLocalFeatureBufferStart)) {
			int end = bgf.end();
			// A following feature marks the end of this one; the last buffer needs none
			if (bgf.find(end))
				hasNext = true;
			else if (!bgf.find(end)) {
				// In the last buffer the current feature may run to the end of the buffer, so it
				// still counts as available.
				if (isLastBuffer) {
					hasNext = true;
				}
			}
		}
		// Try updating the buffer to see if new features appear in it
		if (!hasNext && !isLastBuffer) {
			// Reloads with the current feature at the buffer start and tries again; this recursion
			// ends at the last buffer.
			updateBuffer(fGlobalBufferStart + fLocalFeatureBufferStart);
			return hasNext();
		}

		return hasNext;
	}

	protected void initializeMatchers() {
		th = trackHeader.matcher(fCurrentBuffer);
		sn = sampleName.matcher(fCurrentBuffer);
		bgh = bedGraphHeader.matcher(fCurrentBuffer);
		// th and sn are the parent's matchers; all four are rebound together so none refers to an
		// older buffer.
		bgf = bedGraphFeature.matcher(fCurrentBuffer);
	}

	public LookupFeature next() {
		if (fCurrentBuffer == null)
			initialize();

		LookupFeature f = null;

		/*
		 * Feature line found.
		 */
		if (bgf.find(fLocalFeatureBufferStart)) {
			// From here on the feature is taken to start at the match rather than where the search
			// began.
			fLocalFeatureBufferStart = bgf.start();
			int featureMatchEnd = bgf.end();
			String chr = bgf.group(1);
			// Coordinates are parsed as int, so a value above Integer.MAX_VALUE throws
			// NumberFormatException.
			int featureStartCoord = Integer.parseInt(bgf.group(2));
			// bedGraph ends are exclusive, so line "chr1 100 200 5" gives the inclusive range 100
			// to 199.
			int featureEndCoord = Integer.parseInt(bgf.group(3)) - 1; // bedGraph coordinates are not inclusive of end
																		// coord.

			// Look for the next feature line so we can know where our match
			// ends.
			if (bgf.find(featureMatchEnd))
				fLocalFeatureBufferEnd = bgf.start();

			// In the last buffer there may be no more features. Use the rest
			// of the buffer.
			else {
				// Outside the last buffer, a feature with no following line has no known end yet.
				// hasNext reloads the buffer first so that this case is avoided.
				if (isLastBuffer)
					fLocalFeatureBufferEnd = fCurrentBuffer.length();
				else
					throw new NoSuchElementException();
			}
			// Local buffer positions are turned into absolute file offsets.
			int sOffset = fLocalFeatureBufferStart + fGlobalBufferStart;
			// With the buffer starting at file offset 1000 and the feature at local positions 40
			// to 75, the offsets are 1040 and 1075.
			int eOffset = fLocalFeatureBufferEnd + fGlobalBufferStart;
			f = new BedGraphLookupFeature(getSampleName(), chr, featureStartCoord, featureEndCoord, fFileWrapper, sOffset, eOffset);
			// Update start of next feature
			fLocalFeatureBufferStart = fLocalFeatureBufferEnd;
		} else {
			// Thrown when no feature line remains after the current position; call hasNext first.
			throw new NoSuchElementException();
		}
		return f;
	}

	/**
	 * Removal is not supported and does nothing.
	 */
	public void remove() {
	}

}
