package indexing;

import java.io.IOException;

/**
 * The overlap between a window and a feature. The overlap end is exclusive: one past its last
 * base, so start == end means no overlap.
 */
public abstract class Overlap{
  protected int fOverlapCoordStart;
  protected int fOverlapCoordEnd;
  protected int bStart; // buffer position of the overlap start
  protected int bEnd;   // buffer position of the overlap end

  /**
   * Returns a feature for the part of f that lies in the window [start, end] on chr.
   *
   * @param f the feature
   * @param chr chromosome of the window
   * @param start window start, inclusive
   * @param end window end, inclusive
   */
  public abstract LookupFeature getOverlap(LookupFeature f, String chr, int start, int end) throws IOException;

  /**
   * Stores the overlap of f with the window [start, end] (both inclusive) on chr. Without overlap,
   * or on another chromosome, the overlap end equals its start.
   */
  protected void computeOverlapCoord(LookupFeature f, String chr, int start, int end){
    fOverlapCoordStart = Math.max(start, f.getStart());
    // A window of 100 to 200 and a feature of 150 to 300 give 150 and 201, an overlap of 51 bases.
    fOverlapCoordEnd = Math.min(end, f.getEnd()) + 1;
    // A feature of 300 to 400 against a window of 100 to 200 gives start 300 and end 201, so the
    // end is clamped to 300.
    if(!f.getChr().equals(chr) || fOverlapCoordEnd < fOverlapCoordStart){
      fOverlapCoordEnd = fOverlapCoordStart;
    }
  }

  /** @return the overlap start */
  public int getOverlapCoordStart(){
    return fOverlapCoordStart;
  }

  /** @param start the overlap start */
  public void setOverlapCoordStart(int start){
    fOverlapCoordStart = start;
  }

  /** @return the overlap end, exclusive */
  public int getOverlapCoordEnd(){
    return fOverlapCoordEnd;
  }

  /** @param end the overlap end, exclusive */
  public void setOverlapCoordEnd(int end){
    fOverlapCoordEnd = end;
  }

  /** @return the buffer position of the overlap start */
  public int getOverlapBufferStart(){
    return bStart;
  }

  /** @return the buffer position of the overlap end */
  public int getOverlapBufferEnd(){
    return bEnd;
  }
}
