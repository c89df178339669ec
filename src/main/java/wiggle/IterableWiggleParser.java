package wiggle;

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
 * Stores metadata about a fixedStep wiggle file. May have multiple samples.
 * Format: * Track header line: track type=wiggle_0 name="<string>" * Feature
 * header line: fixedStep chrom=chr<string> start=<number> step=<number>
 * [span=<number>] * Feature line: <number>[\n<number>]*\n
 */
public class IterableWiggleParser extends IterableUCSCTrackFileParser {
	/**
	 * Groups are chromosome without "chr", start, step, the optional span text and the span
	 * number. Whitespace is required after step.
	 */
	public static Pattern fixedStepHeader = Pattern.compile("fixedStep\\s+chrom=chr(\\w+)\\s+start=(\\d+)\\s+step=(\\d+)\\s+"
			+ "(span=(\\d+))?");
	/**
	 * Each value includes its preceding newline; only unsigned values are matched.
	 */
	public static Pattern fixedStepValue = Pattern.compile("\n(\\d+\\.?\\d*)");
	/**
	 * Each matcher keeps the buffer object it was built on and its own search position. Both are
	 * shared by every method below, so any find here moves what the next call sees.
	 */
	public Matcher fsh;
	public Matcher fsv;
	protected int fStep;

	public IterableWiggleParser(File file) {
		super(file);
	}

	public IterableWiggleParser(FileWrapper wrapper) {
		super(wrapper);
	}

	/**
	 * find(0) resets the matcher and scans the whole buffer, so a header anywhere, not only at the
	 * start, counts as wiggle.
	 */
	public static boolean checkFileType(CharBuffer buffer) {
		Matcher fixedStepHeaderMatcher = fixedStepHeader.matcher(buffer);
		if (fixedStepHeaderMatcher.find(0)) {
			return true;
		} else
			return false;
	}

	/**
	 * Counts how many values are in the feature value region of the buffer.
	 * 
	 * @return int representing number of values
	 */
	protected int enumerateValues() {
		// This leaves fsv positioned past the last value looked at, so later users of fsv must
		// search again from an explicit start.
		int numValues = 0;
		// Each value is matched with its preceding newline; count matches that
		// start inside the feature region.
		if (fLocalFeatureBufferEnd < fLocalFeatureBufferStart) {
			// A reversed range gives a count of 0.
			logger.severe(new StringBuilder().append(IterableWiggleParser.class.getName() + " error: "
					+ "buffer end smaller buffer start: ").append(fLocalFeatureBufferEnd).append(" ").append(fLocalFeatureBufferStart).toString());
			return numValues;
		}
		if (fsv.find(fLocalFeatureBufferStart)) {
			// The first match must start before the end, but later matches may start at the end
			// itself, so a next header starting there is not counted.
			if (fsv.start() < fLocalFeatureBufferEnd)
				numValues++;
			while (fsv.find())
				if (fsv.start() <= fLocalFeatureBufferEnd)
					numValues++;
				else
					break;
		}

		return numValues;
	}

	/**
	 * Retrieve the values stored in the file between the given buffer offsets.
	 * 
	 * @param expectedSize
	 *            : Number of values expected to have. Should equal window size.
	 */
	public List<Float> getFeatureValues(int bufferStart, int bufferEnd, int expectedSize) {
		List<Float> values = new ArrayList<Float>(expectedSize);

		// The buffer must be replaced before the matchers are built, because each matcher reads
		// the buffer object it was given.
		initializeSingleFeatureBuffer(bufferStart, bufferEnd);
		initializeMatchers();

		// Searching from 0 reads every value in the buffer set up above, so that buffer must hold
		// only this feature's bytes.
		int localBufferStart = 0;
		// Reads every value in the single-feature buffer; expectedSize only sets the starting
		// capacity.
		while (fsv.find(localBufferStart)) {
			values.add(Float.parseFloat(fsv.group(1)));
			// The next search starts right after this value's digits, where the next value's
			// newline begins, so no value is skipped or read twice.
			localBufferStart = fsv.end();
		}

		return values;
	}

	/**
	 * Only the first loaded buffer is checked. With no header there, fFileType stays null, null is
	 * returned, and the check runs again on the next call.
	 */
	public String getFileType() {
		if (fFileType == null) {
			/*
			 * Initialize buffer and try to get file type from there.
			 */
			if (fCurrentBuffer == null) {
				initialize(250);
			}
			if (IterableWiggleParser.checkFileType(fCurrentBuffer)) {
				fFileType = "fixedStepWiggle";
			} else {
				logger.severe(IterableWiggleParser.class.getName() + "Error: unknown file type");
			}
		}
		return fFileType;
	}

	/**
	 * Get step from header
	 * 
	 * @return
	 */
	public int getStep() {
		// The step is read once and cached. A header with step=0 is read again on every call.
		if (fStep == 0) {
			if (fCurrentBuffer == null) {
				initialize(250);
			}
			// Uses the first header in the buffer, so one step is assumed for the whole file.
			if (fsh.find(0)) {
				fStep = Integer.parseInt(fsh.group(3));
			}
		}
		return fStep;
	}

	/**
	 * Returns whether another feature header is available, loading the next
	 * buffer if needed.
	 * 
	 * @return
	 */
	public boolean hasNext() {
		if (fCurrentBuffer == null)
			initialize();

		// hasNext moves only the matcher, never fLocalFeatureBufferStart, so repeated calls
		// without a reload give the same answer.
		boolean hasNext = false;
		// Works like the bedGraph version, but a feature starts at a header line instead of a data
		// line.
		if (fsh.find(fLocalFeatureBufferStart)) {
			int end = fsh.end();
			// A following header marks the end of this feature; the last buffer needs none
			if (fsh.find(end))
				hasNext = true;
			else if (!fsh.find(end)) {
				if (isLastBuffer) {
					hasNext = true;
				}
			}
		}
		// Try updating the buffer to see if new features appear in it
		if (!hasNext && !isLastBuffer) {
			// Reloads from the absolute offset of the current feature start and retries. The
			// recursion ends only when a feature is found or the last buffer is loaded.
			updateBuffer(fGlobalBufferStart + fLocalFeatureBufferStart);
			return hasNext();
		}

		return hasNext;
	}

	/**
	 * Must run again whenever fCurrentBuffer is replaced; otherwise th, sn, fsh and fsv keep
	 * searching the old buffer.
	 */
	protected void initializeMatchers() {
		th = trackHeader.matcher(fCurrentBuffer);
		sn = sampleName.matcher(fCurrentBuffer);
		fsh = fixedStepHeader.matcher(fCurrentBuffer);
		fsv = fixedStepValue.matcher(fCurrentBuffer);
	}

	public LookupFeature next() {
		if (fCurrentBuffer == null)
			initialize();

		LookupFeature f = null;

		/*
		 * Header found. Look for the beginning of a feature value.
		 */
		if (fsh.find(fLocalFeatureBufferStart)) {
			// The feature's byte range starts at its header line, so the offsets below include the
			// header text.
			fLocalFeatureBufferStart = fsh.start();
			// Only prints a note; parsing carries on.
			if (fLocalFeatureBufferStart > fCurrentBufferSize)
				System.out.println("local is larger");

			// Groups are read before the next find, which replaces them.
			int headerMatchEnd = fsh.end();
			String chr = fsh.group(1);
			int featureStartCoord = Integer.parseInt(fsh.group(2));
			int featureStep = Integer.parseInt(fsh.group(3));

			// Look for the next header so we can know where our match
			// ends.
			if (fsh.find(headerMatchEnd))
				fLocalFeatureBufferEnd = fsh.start();

			// In the last buffer there may be no more headers. Use the rest
			// of the buffer.
			else {
				// next() never reloads, so hasNext must run first to load a buffer that holds the
				// following header.
				if (isLastBuffer)
					fLocalFeatureBufferEnd = fCurrentBuffer.length();
				else
					throw new NoSuchElementException();
			}
			// Count how many values there are
			int featureEndCoord = featureStartCoord + enumerateValues() * featureStep - 1;
			// Adding the global start makes the offsets absolute, so they still locate the feature
			// after the buffer is reloaded.
			int sOffset = fLocalFeatureBufferStart + fGlobalBufferStart;
			int eOffset = fLocalFeatureBufferEnd + fGlobalBufferStart;

			f = new WiggleLookupFeature(getSampleName(), chr, featureStartCoord, featureEndCoord, featureStep,
					fFileWrapper, sOffset, eOffset);

			// Update start of next feature
			fLocalFeatureBufferStart = fLocalFeatureBufferEnd;
			if (fLocalFeatureBufferStart > fCurrentBufferSize)
				System.out.println("local is larger");
		} else {
			throw new NoSuchElementException();
		}
		return f;
	}

	/**
	 * Find next feature value and return the start of the match, or null if there
	 * is none.
	 * 
	 * @return
	 */
	public Integer nextFeatureValueBufferStart() {
		// Returns the local offset of the newline before the value. Both nextFeatureValue methods
		// move fLocalFeatureBufferStart, the same pointer that next() and hasNext use.
		if (fsv.find(fLocalFeatureBufferStart)) {
			// Moves the pointer past the match, so each call returns the next value.
			fLocalFeatureBufferStart = fsv.end();
			if (fLocalFeatureBufferStart > fCurrentBufferSize)
				System.out.println("local is larger");
			return fsv.start();
		} else
			return null;
	}

	/**
	 * Find next feature value and return the end of the match, or null if there
	 * is none.
	 * 
	 * @return
	 */
	public Integer nextFeatureValueBufferEnd() {
		// Returns the local offset just past the value's last digit. Matcher.find throws
		// IndexOutOfBoundsException when the start lies past the buffer length; that case returns
		// null, like running out of values.
		try {

			// Moves forward the same way; returns the end of the value, which findBufferCoord uses
			// as a buffer position.
			if (fsv.find(fLocalFeatureBufferStart)) {
				fLocalFeatureBufferStart = fsv.end();
				if (fLocalFeatureBufferStart > fCurrentBufferSize)
					System.out.println("local is larger");
				return fsv.end();
			}
		} catch (IndexOutOfBoundsException e) {
			System.out.println("out of range");
			return null;
		}
		return null;
	}

	public void remove() {

	}
}
