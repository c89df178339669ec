package stats;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Logger;

/**
 * Writes stats entries to a tab-separated file.
 */
public class RegionStatsWriter{
  protected static Logger logger = Logger.getLogger(RegionStatsWriter.class.getName());
  protected List<SampleStats> fStats;

  /**
   * @param stats the entries to write
   */
  public RegionStatsWriter(List<SampleStats> stats){
    fStats = stats;
  }

  /**
   * Writes a header line, then one line per entry: name, count, mean, sd.
   */
  public void writeStats(String path){
    // Opening truncates an existing file. If the file cannot be opened, the error is only logged,
    // so the caller gets no exception and no file.
    try(PrintWriter out = new PrintWriter(path)){
      out.println("name\tcount\tmean\tsd");
      // Lines follow list order, so entry 0 is the first line after the header.
      for(SampleStats s : fStats){
        out.println(s.getName() + "\t" + s.getCount() + "\t" + s.getMean() + "\t" + s.getSD());
      }
    }catch (IOException e){
      logger.severe(RegionStatsWriter.class.getName() + 
          " error: " + e.getMessage());
    }
  }
}
