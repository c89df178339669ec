package indexing;

import annotations.gComponent;

import java.util.List;

/**
 * The overlap features of one data file, one row per region, in the regions' order.
 */
public class RegionLookupDataMatrix{
  protected String fSampleName;
  protected List<gComponent> fRegions;
  protected List<List<LookupFeature>> fRows;

  /**
   * @param sampleName name of the sample of the data file
   * @param regions the regions
   * @param rows the overlap features of each region
   */
  public RegionLookupDataMatrix(String sampleName, List<gComponent> regions, List<List<LookupFeature>> rows){
    fSampleName = sampleName;
    fRegions = regions;
    // Lists are stored by reference. Row i belongs to regions.get(i), so both lists must keep the
    // same order and size.
    fRows = rows;
  }

  /** @return the name of the sample */
  public String getSampleName(){
    return fSampleName;
  }

  /** @return the regions */
  public List<gComponent> getRegions(){
    return fRegions;
  }

  /** @return the overlap features of each region */
  public List<List<LookupFeature>> getRows(){
    return fRows;
  }
}
