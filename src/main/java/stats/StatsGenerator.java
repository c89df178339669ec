package stats;

import annotations.gComponent;

import indexing.LookupFeature;
import indexing.RegionLookupDataMatrix;

import java.util.List;
import java.util.Vector;

import parameters.Parameters;

/**
 * Computes the value statistics of a sample, over all its values and per region.
 */
public class StatsGenerator{
  protected Parameters fParam;
  protected List<SampleStats> fStats;
  protected List<SampleStats> fNormStats;

  /**
   * @param p the analysis parameters
   */
  public StatsGenerator(Parameters p){
    fParam = p;
    fStats = new Vector<SampleStats>();
    fNormStats = new Vector<SampleStats>();
  }

  /**
   * Replaces the stats: entry 0 holds every value of the sample, then one entry per region.
   */
  public void computeStats(RegionLookupDataMatrix matrix){
    // New lists are made on every call, so lists returned earlier by getStats or getNormStats keep
    // the old results.
    fStats = new Vector<SampleStats>();
    fNormStats = new Vector<SampleStats>();
    SampleStats all = new SampleStats(matrix.getSampleName());
    SampleStats normAll = new SampleStats(matrix.getSampleName());
    fStats.add(all);
    fNormStats.add(normAll);
    // Any other norm type leaves the normalized values equal to the raw ones.
    boolean log2 = fParam.getNormType().equals("log2");
    List<gComponent> regions = matrix.getRegions();
    for(int i = 0; i < regions.size(); i++){
      gComponent r = regions.get(i);
      String name = r.getChr() + ":" + r.getStart() + "-" + r.getEnd();
      SampleStats s = new SampleStats(name);
      SampleStats n = new SampleStats(name);
      // Row i of the matrix must belong to region i, since both are read with the same index.
      for(LookupFeature f : matrix.getRows().get(i)){
        for(float v : f.computeValues(f.getEnd() - f.getStart())){
          // log2(v + 1) keeps 0 at 0; a value of 3 becomes 2, and 1.25 becomes about 1.1699.
          double norm = log2 ? Math.log(v + 1.0) / Math.log(2) : v;
          s.addValue(v);
          // A value inside two overlapping regions is added to entry 0 once per region.
          all.addValue(v);
          n.addValue(norm);
          normAll.addValue(norm);
        }
      }
      fStats.add(s);
      fNormStats.add(n);
    }
  }

  /** @return the stats of the values */
  public List<SampleStats> getStats(){
    return fStats;
  }

  /** @return the stats of the normalized values */
  public List<SampleStats> getNormStats(){
    return fNormStats;
  }
}
