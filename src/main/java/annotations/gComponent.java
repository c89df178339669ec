package annotations;

/**
 * One region of interest. Coordinates are inclusive; the chromosome has no "chr" prefix.
 */
public class gComponent{
  protected String fChr;
  protected int fStart;
  protected int fEnd;
  protected char fStrand;

  /**
   * @param chr chromosome, without "chr"
   * @param start first base
   * @param end last base
   * @param strand '+' or '-'
   */
  public gComponent(String chr, int start, int end, char strand){
    // Values are stored as given; start is not checked against end, and Indexer treats every
    // strand other than '-' as the forward strand.
    fChr = chr;
    fStart = start;
    fEnd = end;
    fStrand = strand;
  }

  /** @return the chromosome, without "chr" */
  public String getChr(){
    return fChr;
  }

  /** @return the first base */
  public int getStart(){
    return fStart;
  }

  /** @return the last base */
  public int getEnd(){
    return fEnd;
  }

  /** @return the strand, '+' or '-' */
  public char getStrand(){
    return fStrand;
  }
}
