package stats;

import annotations.gComponent;

import java.util.List;
import java.util.Random;
import java.util.Vector;

import parameters.Parameters;

/**
 * Computes stats over background regions sampled at random.
 */
public class GlobalStatsGenerator extends StatsGenerator{
  /**
   * A fixed seed means the same regions and bin size give the same sample on every run.
   */
  protected Random fRandom = new Random(42);

  /**
   * @param p the analysis parameters; a bin size must be given
   */
  public GlobalStatsGenerator(Parameters p){
    super(p);
  }

  /**
   * Returns one background region per region: binSize bases on its chromosome, starting at a
   * random base of the span the regions cover there.
   */
  public List<gComponent> randomlySample(){
    List<gComponent> regions = fParam.getRegions();
    int binSize = fParam.getBinSize();
    List<gComponent> sample = new Vector<gComponent>();
    for(gComponent r : regions){
      int min = r.getStart();
      int max = r.getEnd();
      for(gComponent o : regions){
        if(o.getChr().equals(r.getChr())){
          min = Math.min(min, o.getStart());
          max = Math.max(max, o.getEnd());
        }
      }
      // With regions spanning 100 to 999 and binSize 100, nextInt(801) gives starts 100 to 900, so
      // the last bin ends at 999. A bin larger than the span starts at min.
      int start = min + fRandom.nextInt(Math.max(1, max - min - binSize + 2));
      sample.add(new gComponent(r.getChr(), start, start + binSize - 1, '+'));
    }
    return sample;
  }
}
