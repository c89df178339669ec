import java.io.File;
import java.util.List;

import preProcessing.PreProcessing;
import stats.SampleStats;

/**
 * Preprocesses the analysis in the directory given as first argument and prints each sample's
 * stats and normalized stats.
 */
public class Example{
  public static void main(String[] args) throws Exception{
    // args[0] is the analysis directory; with no argument this throws
    // ArrayIndexOutOfBoundsException.
    PreProcessing p = new PreProcessing(new File(args[0]));
    p.run();
    print("stats", p.getStats());
    print("norm stats", p.getNormStats());
  }

  /**
   * Prints the title, then one indented, tab-separated line per sample; an empty list prints only
   * the title.
   */
  static void print(String title, List<SampleStats> stats){
    System.out.println(title + ":");
    for(SampleStats s : stats){
      System.out.println("  " + s.getName() + "\tcount " + s.getCount() + "\tmean " + s.getMean() + "\tsd " + s.getSD());
    }
  }
}
