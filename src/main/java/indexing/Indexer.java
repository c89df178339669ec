package indexing;

import annotations.gComponent;

import bedGraph.BedGraphOverlap;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import parser.DataParserFactory;
import parser.IterableDataFileParser;

import wiggle.WiggleBufferIndexCalculator;
import wiggle.WiggleOverlap;

/**
 * Builds the lookup index of a data file: the parts of its features that fall in the window
 * around each region.
 */
public class Indexer{
  protected File fDataFile;
  protected List<gComponent> fRegions;
  protected int fUpstreamWin;
  protected int fDownstreamWin;
  protected RegionLookupDataMatrix fIndexMatrix;

  /**
   * @param dataFile the data file
   * @param regions the regions
   * @param upstreamWin bases added upstream of each region
   * @param downstreamWin bases added downstream of each region
   */
  public Indexer(File dataFile, List<gComponent> regions, int upstreamWin, int downstreamWin){
    fDataFile = dataFile;
    fRegions = regions;
    fUpstreamWin = upstreamWin;
    fDownstreamWin = downstreamWin;
  }

  /**
   * Reads every feature of the data file and stores its overlap with each region window.
   */
  public void buildIndex() throws IOException{
    IterableDataFileParser parser = DataParserFactory.getDataFileParser(fDataFile);
    Overlap overlap;
    // Every file type other than fixedStepWiggle is handled with bedGraph overlaps.
    if(parser.getFileType().equals("fixedStepWiggle")){
      overlap = new WiggleOverlap(new WiggleBufferIndexCalculator(fDataFile));
    }else{
      overlap = new BedGraphOverlap();
    }

    int n = fRegions.size();
    int[] winStart = new int[n];
    int[] winEnd = new int[n];
    List<List<LookupFeature>> rows = new Vector<List<LookupFeature>>();
    for(int i = 0; i < n; i++){
      gComponent r = fRegions.get(i);
      boolean minus = r.getStrand() == '-';
      // On the minus strand the windows swap sides. For region 1000 to 1999 with upstream 200 and
      // downstream 50, plus gives 800 to 2049 and minus gives 950 to 2199.
      winStart[i] = r.getStart() - (minus ? fDownstreamWin : fUpstreamWin);
      winEnd[i] = r.getEnd() + (minus ? fUpstreamWin : fDownstreamWin);
      rows.add(new ArrayList<LookupFeature>());
    }
    // the buffer index calculator only moves forward within a feature
    Integer[] order = new Integer[n];
    Arrays.setAll(order, i -> i);
    // Regions are visited in order of window start for each feature, but rows stay indexed by the
    // original region number.
    Arrays.sort(order, Comparator.comparingInt(i -> winStart[i]));

    while(parser.hasNext()){
      LookupFeature f = parser.next();
      for(int i : order){
        String chr = fRegions.get(i).getChr();
        // This is a quick test before the overlap is computed; windows and features are both
        // inclusive here.
        if(!chr.equals(f.getChr()) || winStart[i] > f.getEnd() || winEnd[i] < f.getStart()){
          continue;
        }
        LookupFeature o = overlap.getOverlap(f, chr, winStart[i], winEnd[i]);
        // The overlap end is exclusive, so this keeps every overlap of at least one base.
        if(overlap.getOverlapCoordEnd() > overlap.getOverlapCoordStart()){
          rows.get(i).add(o);
        }
      }
    }
    fIndexMatrix = new RegionLookupDataMatrix(parser.getSampleName(), fRegions, rows);
  }

  /**
   * Writes one tab-separated line per stored overlap: region number, type, chr, start, end, step,
   * start offset, end offset.
   */
  public void writeIndex(File indexFile) throws IOException{
    // buildIndex must run first, or fIndexMatrix is null. PrintWriter replaces any existing file
    // and records write errors instead of throwing them.
    try(PrintWriter out = new PrintWriter(indexFile)){
      List<List<LookupFeature>> rows = fIndexMatrix.getRows();
      for(int i = 0; i < rows.size(); i++){
        for(LookupFeature f : rows.get(i)){
          // A feature without offsets prints "null" in the offset columns.
          out.println(i + "\t" + f.getType() + "\t" + f.getChr() + "\t" + f.getStart() + "\t" + f.getEnd()
              + "\t" + f.getStep() + "\t" + f.getStartOffset() + "\t" + f.getEndOffset());
        }
      }
    }
  }

  /** @return the index built by buildIndex */
  public RegionLookupDataMatrix getIndexMatrix(){
    return fIndexMatrix;
  }
}
