package wiggle;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.util.List;

/**
 * WiggleLookupFeature.java
 * 
 * Represents a fixedStepWiggle feature that is within the range of a dataview.
 */
public class WiggleLookupFeature extends LookupFeature {
	/**
	 * Type tag, the same string getFileType sets for this format.
	 */
	protected static String fType = "fixedStepWiggle";

	/**
	 * Initialization method
	 * 
	 * @param sampleName
	 * @param chr
	 * @param start
	 * @param step
	 * @param fileWrapper
	 * @param sOffset
	 * @param eOffset
	 */
	private void Init(String sampleName, String chr, int start, int step, FileWrapper fileWrapper, Integer sOffset,
			Integer eOffset) {
		setSampleName(sampleName);
		setChr(chr);
		setStart(start);
		setStep(step);
		setFileWrapper(fileWrapper);
		setStartOffset(sOffset);
		setEndOffset(eOffset);

	}

	/**
	 * Constructor without byte offsets
	 * 
	 * @param sampleName
	 * @param chr
	 * @param start
	 * @param end
	 * @param step
	 * @param fileWrapper
	 */
	public WiggleLookupFeature(String sampleName, String chr, int start, int end, int step,
			FileWrapper fileWrapper) {
		// The end is set after Init because Init sets no end.
		Init(sampleName, chr, start, step, fileWrapper, null, null);
		setEnd(end);
	}

	/**
	 * Constructor with byte offsets
	 * 
	 * @param sampleName
	 * @param chr
	 * @param start
	 * @param end
	 * @param step
	 * @param fileWrapper
	 * @param sOffset
	 * @param eOffset
	 */
	public WiggleLookupFeature(String sampleName, String chr, int start, int end, int step,
			FileWrapper fileWrapper, Integer sOffset, Integer eOffset) {
		Init(sampleName, chr, start, step, fileWrapper, sOffset, eOffset);
		setEnd(end);
	}

	/**
	 * The copy shares no object with the original: strings and offsets are copied, and the file
	 * wrapper is rebuilt from its file name alone.
	 */
	public WiggleLookupFeature clone() {
		// Make sure to do deep copy
		String nSampleName = null;
		if (fSampleName != null)
			nSampleName = new String(fSampleName);

		String nChr = null;
		if (fChr != null)
			nChr = new String(fChr);

		FileWrapper nFileWrapper = null;
		if (fFileWrapper != null)
			nFileWrapper = new FileWrapper(fFileWrapper.getFileName());

		Integer nStartOffset = null;
		if (fStartOffset != null)
			nStartOffset = new Integer(fStartOffset.intValue());

		Integer nEndOffset = null;
		if (fEndOffset != null)
			nEndOffset = new Integer(fEndOffset.intValue());

		return new WiggleLookupFeature(nSampleName, nChr, fStart, fEnd,
				fStep, nFileWrapper, nStartOffset, nEndOffset);
	}

	public String getType() {
		return fType;
	}

	/**
	 * Retrieve values stored in a fixedStepWiggle file for this feature. Creates an
	 * IterableWiggleParser object wrapping the file wrapper so file parsing
	 * code can be reused.
	 * 
	 * @param expectedSize
	 *            : Number of values expected to have. Should equal window size.
	 */
	public synchronized List<Float> computeValues(int expectedSize) {
		// synchronized locks only this feature. Every call builds its own parser over the wrapper,
		// so calls on different features share no parser state. expectedSize never trims the
		// returned list.
		IterableWiggleParser parser = new IterableWiggleParser(fFileWrapper);
		// The offsets are unboxed here, so a feature built without offsets throws
		// NullPointerException.
		return parser.getFeatureValues(fStartOffset, fEndOffset, expectedSize);
	}

	/**
	 * Overloads setEnd. Uses the current fStep; for start 100, 4 values and step 5 the end is 120.
	 */
	public void setEnd(int start, int featureLength) {
		// featureLength counts values, not bases, and the result is exclusive: 3 values at step 5
		// from 100 give 115 here, while next() stores the inclusive 114.
		fEnd = start + featureLength * fStep;
	}

}
