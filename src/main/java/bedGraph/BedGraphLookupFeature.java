package bedGraph;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.util.List;

/**
 * BedGraphLookupFeature.java
 *
 * Represents a bedGraph feature that is within the range of a dataview.
 */

/**
 * fSampleName: The name of the sample this feature came from. For a bedGraph
 * file this is usually stored in the track header. fChr: The chromosome of the
 * feature. Stored as a string(i.e. //chr1//, //1//). fStart: The coordinate of
 * the beginning of the feature. fEnd: The end coordinate of the feature. fStep:
 * Stored as 1, which means data is contiguous. fStartOffset: Byte offset in the
 * file for the beginning of the feature. fEndOffset: Byte offset in the file
 * for the end of feature.
 */

public class BedGraphLookupFeature extends LookupFeature {
	/**
	 * Type tag returned by getType; other code can compare it against file type strings such as
	 * the one set by IterableBedGraphParser.getFileType.
	 */
	protected static String fType = "bedGraph";

	/**
	 * Initialization method
	 * 
	 * @param sampleName
	 * @param chr
	 * @param start
	 * @param end
	 * @param fileWrapper
	 * @param sOffset
	 * @param eOffset
	 */
	private void Init(String sampleName, String chr, int start, int end, FileWrapper fileWrapper, Integer sOffset,
			Integer eOffset) {
		setSampleName(sampleName);
		setChr(chr);
		setStart(start);
		setEnd(end);
		// bedGraph features hold one value over a contiguous range, so the step is fixed at 1.
		setStep(1);
		setFileWrapper(fileWrapper);
		setStartOffset(sOffset);
		setEndOffset(eOffset);

		/*
		 * Sanity check
		 */
		if (fEnd < fStart) {
			// The message prints fields through the setters just called, so it reports the values
			// as stored.
			System.err.println(new StringBuilder().append("BedGraphLookupFeature Error:\nNegative length " + "feature: ").append(fChr).append(" ").append(fStart).append(" ").append(fEnd).append(" ").append(fStep).toString());

			// A feature with end before start stops the whole process with a failure status.
			System.exit(1);
		}

	}

	/**
	 * Constructor without byte offsets
	 * 
	 * @param sampleName
	 * @param chr
	 * @param start
	 * @param end
	 * @param fileWrapper
	 */
	public BedGraphLookupFeature(String sampleName, String chr, int start, int end, FileWrapper fileWrapper) {
		// Offsets are left null here, so computeValues and clone need the offset constructors to
		// have been used.
		Init(sampleName, chr, start, end, fileWrapper, null, null);

		// bedGraph lines carry no strand, so features read from them keep strand 0.
		fStrand = 0;
	}

	/**
	 * Constructor with byte offsets. Defaults strand field to 0.
	 * 
	 * @param sampleName
	 * @param chr
	 * @param start
	 * @param end
	 * @param fileWrapper
	 * @param sOffset
	 * @param eOffset
	 */
	public BedGraphLookupFeature(String sampleName, String chr, int start, int end, FileWrapper fileWrapper,
			int sOffset, int eOffset) {
		// The int offsets are boxed into the Integer fields, so features from this constructor can
		// be cloned and read.
		Init(sampleName, chr, start, end, fileWrapper, sOffset, eOffset);
		fStrand = 0;
	}

	/**
	 * Constructor with byte offsets and strand.
	 * 
	 * @param sampleName
	 * @param chr
	 * @param strand
	 * @param start
	 * @param end
	 * @param fileWrapper
	 * @param sOffset
	 * @param eOffset
	 */
	public BedGraphLookupFeature(String sampleName, String chr, int strand, int start, int end, FileWrapper fileWrapper,
			int sOffset, int eOffset) {
		// Strand is an int, as LookupFeature.getStrand returns, so overlaps and clones carry it
		// over unchanged.
		Init(sampleName, chr, start, end, fileWrapper, sOffset, eOffset);
		fStrand = strand;

	}

	/**
	 * Copies each field into new objects; the offsets are unboxed when passed on, so both must be
	 * non-null or this throws NullPointerException.
	 */
	public BedGraphLookupFeature clone() {
		String nSampleName = null;
		if (fSampleName != null)
			nSampleName = new String(fSampleName);

		String nChr = null;
		if (fChr != null)
			nChr = new String(fChr);

		FileWrapper nFileWrapper = null;
		// The copy gets a new wrapper on the same path, so it opens its own channel and does not
		// share the original's.
		if (fFileWrapper != null)
			nFileWrapper = new FileWrapper(fFileWrapper.getFileName());

		Integer nStartOffset = null;
		if (fStartOffset != null)
			nStartOffset = new Integer(fStartOffset.intValue());

		Integer nEndOffset = null;
		if (fEndOffset != null)
			nEndOffset = new Integer(fEndOffset.intValue());

		// Keeps the strand, unlike the constructors without a strand argument, which set it to 0.
		return new BedGraphLookupFeature(nSampleName, nChr, fStrand, fStart, fEnd, nFileWrapper,
				nStartOffset.intValue(), nEndOffset.intValue());
	}

	public String getType() {
		return fType;
	}

	/**
	 * Retrieve values stored in a bedGraph file for this feature. Creates an
	 * IterableBedGraphParser object wrapping the file wrapper so file parsing code
	 * can be reused.
	 * 
	 * @param expectedSize
	 *            : Number of values expected to have. Should equal window size.
	 */
	public synchronized List<Float> computeValues(int expectedSize) {
		// A new parser is made on every call, so no buffer state is shared between features or
		// threads.
		IterableBedGraphParser parser = new IterableBedGraphParser(fFileWrapper);
		// Unboxing a null offset throws NullPointerException, so features made without byte
		// offsets cannot be read. The range must hold a feature line, or the parser fails on
		// group(4).
		return parser.getFeatureValues(fStartOffset, fEndOffset, expectedSize);
	}

}
