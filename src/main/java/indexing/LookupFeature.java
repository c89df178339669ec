package indexing;

import java.util.List;

/**
 * A feature of a data file: where it lies in the genome and where its values lie in the file.
 * A parsed feature's end is inclusive.
 */
public abstract class LookupFeature{
  protected String fSampleName;
  protected String fChr;
  protected int fStart;
  protected int fEnd;
  /**
   * A step of 1 marks contiguous data, as bedGraph features use.
   */
  protected int fStep;
  /**
   * Strand is stored as an int; bedGraph features default to 0.
   */
  protected int fStrand;
  protected FileWrapper fFileWrapper;
  /**
   * The offsets are boxed so that null marks a feature made without them, and unboxing a null one
   * throws NullPointerException.
   */
  protected Integer fStartOffset; // byte offset of the feature in the file
  protected Integer fEndOffset;   // byte offset of the end of the feature in the file

  /**
   * @return the type tag of the data file format this feature comes from
   */
  public abstract String getType();

  /**
   * Reads the values of this feature from its file.
   *
   * @param expectedSize number of values expected
   */
  public abstract List<Float> computeValues(int expectedSize);

  /** @return the name of the sample this feature came from */
  public String getSampleName(){
    return fSampleName;
  }

  /** @param sampleName the name of the sample this feature came from */
  public void setSampleName(String sampleName){
    fSampleName = sampleName;
  }

  /** @return the chromosome, without the "chr" prefix */
  public String getChr(){
    // Compared with equals against region chromosomes, which readRegions also strips, so both
    // sides must lack the prefix.
    return fChr;
  }

  /** @param chr the chromosome, without the "chr" prefix */
  public void setChr(String chr){
    fChr = chr;
  }

  /** @return the start coordinate */
  public int getStart(){
    return fStart;
  }

  /** @param start the start coordinate */
  public void setStart(int start){
    fStart = start;
  }

  /** @return the end coordinate */
  public int getEnd(){
    // This end is inclusive for parsed features; Overlap adds one to make its exclusive end.
    return fEnd;
  }

  /** @param end the end coordinate */
  public void setEnd(int end){
    fEnd = end;
  }

  /** @return the number of bases each value covers */
  public int getStep(){
    return fStep;
  }

  /** @param step the number of bases each value covers */
  public void setStep(int step){
    fStep = step;
  }

  /** @return the strand */
  public int getStrand(){
    return fStrand;
  }

  /** @return the wrapper of the file the feature was read from */
  public FileWrapper getFileWrapper(){
    return fFileWrapper;
  }

  /** @param fileWrapper the wrapper of the file the feature was read from */
  public void setFileWrapper(FileWrapper fileWrapper){
    fFileWrapper = fileWrapper;
  }

  /** @return the byte offset of the feature in the file, or null */
  public Integer getStartOffset(){
    return fStartOffset;
  }

  /** @param startOffset the byte offset of the feature in the file */
  public void setStartOffset(Integer startOffset){
    fStartOffset = startOffset;
  }

  /** @return the byte offset of the end of the feature in the file, or null */
  public Integer getEndOffset(){
    return fEndOffset;
  }

  /** @param endOffset the byte offset of the end of the feature in the file */
  public void setEndOffset(Integer endOffset){
    fEndOffset = endOffset;
  }
}
