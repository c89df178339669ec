/*
 * Runs preprocessing for each data file listed in the parameters. For each file it builds and
 * writes a region lookup index, computes statistics with either a regional or a global generator,
 * writes the raw and optionally the normalized stats files, and keeps the first stats entry.
 * Parameters come from properties plus an analysis directory, from a directory alone, or from a
 * ready Parameters object. run is the entry point and delegates to buildIndices.
 */
package preProcessing;

import annotations.gComponent;

import gui.GUI;

import indexing.Indexer;
import indexing.RegionLookupDataMatrix;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import parameters.Parameters;

import stats.GlobalStatsGenerator;
import stats.RegionStatsWriter;
import stats.SampleStats;
import stats.StatsGenerator;

/**
 * Handles preprocessing steps: 1) indexing 2) stats pooling
 */
public class PreProcessing{
  private static Logger logger = Logger.getLogger(GUI.class.getName());
  protected Parameters fParam;
  /**
   * Grows by one entry per processed data file, so index j matches data file j; fNormStats follows
   * the same order.
   */
  protected List<SampleStats> fStats;
  protected List<SampleStats> fNormStats;
  
  public PreProcessing(Properties props, File analysisDir) throws IOException, IllegalArgumentException{
    fStats = new Vector<SampleStats>();
    fNormStats = new Vector<SampleStats>();
    fParam = new Parameters();
    fParam.setProperties(props, analysisDir, false);
  }

  public PreProcessing(File analysisDir) throws IOException{
    fStats = new Vector<SampleStats>();
    fNormStats = new Vector<SampleStats>();
    fParam = new Parameters();
    fParam.setProperties(analysisDir, false);    
  }
  
  public PreProcessing(Parameters p){
    fStats = new Vector<SampleStats>();
    fNormStats = new Vector<SampleStats>();
    fParam = p;
  }
  
  public List<SampleStats> getStats(){
    return fStats;
  }

  public List<SampleStats> getNormStats(){
    return fNormStats;
  }

  /**
   * Data files, index files, stats files and normalized stats files are parallel arrays indexed by
   * the same j.
   */
  protected void buildIndices() throws IOException, IllegalArgumentException{
    // set up region index files and compute stats
    File [] dataFiles = fParam.getDataFiles();
    File [] indexFiles = fParam.getIndexFiles();
    List<gComponent> regions = fParam.getRegions();
    List<gComponent> bkgdRegions = null;
    StatsGenerator g = null;
    // initialize stats generator
    if(fParam.getStatsType().equals("global")){
      if(fParam.getAbsLength()){
        g = new GlobalStatsGenerator(fParam);
        bkgdRegions = ((GlobalStatsGenerator)g).randomlySample();
        System.out.println("selected " + bkgdRegions.size() + " bkgd regions");
      // global stats require an absolute length
      }else{
        throw new IllegalArgumentException("Can only use the 'global' stats option when a fixed bin size is specified (not a number of bins)");
      }
    }else{
      // With any stats type other than "global" or "regional", computeStats is never called in the
      // loop below.
      g = new StatsGenerator(fParam);
    }
    
    // One generator g serves all files, and its stats are read after each file is processed.
    for(int j=0; j < dataFiles.length; j++){
      File df = dataFiles[j];
      try{
        Indexer indexer;
        System.out.println("\nBuilding lookup index for sample "+j);
        indexer = new Indexer(df,regions,fParam.getUpstreamWin(), fParam.getDownstreamWin());
        indexer.buildIndex();
        indexer.writeIndex(indexFiles[j]);
        RegionLookupDataMatrix rMatrix = indexer.getIndexMatrix();
        System.out.println("Computing stats...");
        if(fParam.getStatsType().equals("regional")){
          g.computeStats(rMatrix);
        } else if(fParam.getStatsType().equals("global")){
          // The background index is built only to feed the global stats and is not written to
          // disk.
          Indexer bkgdIndexer = new Indexer(df, bkgdRegions, 
              fParam.getUpstreamWin(), fParam.getDownstreamWin());
          System.out.println("building stats index");
          bkgdIndexer.buildIndex();
          System.out.println("getting stats lookup data matrix");
          RegionLookupDataMatrix bkgdMatrix = bkgdIndexer.getIndexMatrix();
          System.out.println("computing stats");
          g.computeStats(bkgdMatrix);
          System.out.println("done");
        }
      } catch(IOException e) {
        // When indexing fails, the run stops before any stats are written for this sample.
        logger.severe(e.getMessage());
        throw e;
      }
      // get stats and write the results to file
      List<SampleStats> stats = g.getStats();
      List<SampleStats> normStats = g.getNormStats();
      System.out.println("Writing out stats files...");
      File statsFile = fParam.getStatsFiles()[j];
      File normStatsFile = null;
      // A normalized stats file is written only when the norm type is not "none".
      if(!fParam.getNormType().equals("none")) {
        normStatsFile = fParam.getNormStatsFiles()[j];
      }
      RegionStatsWriter sWriter = new RegionStatsWriter(stats);
      sWriter.writeStats(statsFile.getAbsolutePath());
        
      // write normalized stats to file
      if(normStatsFile != null){
        sWriter = new RegionStatsWriter(normStats);
        sWriter.writeStats(normStatsFile.getAbsolutePath());
      }
      // put the first stats entry in the list
      fStats.add(stats.get(0));
      // The normalized entry is added even when the norm type is "none".
      fNormStats.add(normStats.get(0));
    }
  }
  
  public void run() throws IOException, IllegalArgumentException{
    buildIndices();
  }
}
