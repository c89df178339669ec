package stats;

/**
 * Count, mean and population standard deviation of the values added to a named entry.
 */
public class SampleStats{
  protected String fName;
  protected int fCount;
  protected double fMean;
  protected double fSumSquares; // sum of squared differences from the mean

  /**
   * @param name name of the entry
   */
  public SampleStats(String name){
    fName = name;
  }

  /**
   * Adds one value.
   */
  public void addValue(double value){
    // This running update stores no values: the mean moves by delta / count, and the sum of
    // squares grows by delta times the distance to the new mean. Adding 1 then 3 gives mean 1 then
    // 2 and sum of squares 0 then 2, so getSD returns 1.
    fCount++;
    double delta = value - fMean;
    fMean += delta / fCount;
    fSumSquares += delta * (value - fMean);
  }

  /** @return the name of the entry */
  public String getName(){
    return fName;
  }

  /** @return the number of values */
  public int getCount(){
    return fCount;
  }

  /** @return the mean of the values */
  public double getMean(){
    return fMean;
  }

  /** @return the population standard deviation of the values */
  public double getSD(){
    // Divides by the count, not count - 1. An entry with no values reports 0 rather than NaN.
    return fCount == 0 ? 0 : Math.sqrt(fSumSquares / fCount);
  }
}
