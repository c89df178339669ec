package parameters;

import annotations.gComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * The settings of an analysis, read from its properties, and the files they lead to.
 */
public class Parameters{
  protected File[] fDataFiles;
  protected File[] fIndexFiles;
  protected File[] fStatsFiles;
  protected File[] fNormStatsFiles;
  protected List<gComponent> fRegions;
  protected int fUpstreamWin;
  protected int fDownstreamWin;
  protected int fBinSize;
  protected boolean fAbsLength;
  protected String fStatsType;
  protected String fNormType;

  /**
   * Loads analysisDir/analysis.properties and sets the parameters from it.
   *
   * @param indexed true when the index and stats files already exist
   */
  public void setProperties(File analysisDir, boolean indexed) throws IOException{
    Properties props = new Properties();
    try(InputStream in = Files.newInputStream(new File(analysisDir, "analysis.properties").toPath())){
      props.load(in);
    }
    setProperties(props, analysisDir, indexed);
  }

  /**
   * Sets the parameters from props; relative paths are resolved against analysisDir.
   *
   * @param indexed true when the index and stats files already exist
   * @throws IllegalArgumentException on a missing required key, an unknown statsType or normType,
   *           or, when indexed, a missing index or stats file
   */
  public void setProperties(Properties props, File analysisDir, boolean indexed) throws IOException{
    // Names are split on commas and trimmed below, so "a.bg, b.bg" gives two files; split drops
    // trailing empty entries.
    String[] dataFileNames = required(props, "dataFiles").split(",");
    File regionsFile = resolve(analysisDir, required(props, "regionsFile"));
    // Windows default to 0; a value that is not a number throws NumberFormatException.
    fUpstreamWin = Integer.parseInt(props.getProperty("upstreamWin", "0").trim());
    fDownstreamWin = Integer.parseInt(props.getProperty("downstreamWin", "0").trim());
    String binSize = props.getProperty("binSize");
    // A binSize key that is present, even if empty, switches to fixed-length bins, and an empty
    // value then fails parsing.
    fAbsLength = binSize != null;
    if(fAbsLength){
      fBinSize = Integer.parseInt(binSize.trim());
    }
    // Values are trimmed before checking, so " global " is accepted; the match is case-sensitive.
    fStatsType = props.getProperty("statsType", "regional").trim();
    if(!fStatsType.equals("regional") && !fStatsType.equals("global")){
      throw new IllegalArgumentException("Unknown statsType: " + fStatsType);
    }
    fNormType = props.getProperty("normType", "none").trim();
    if(!fNormType.equals("none") && !fNormType.equals("log2")){
      throw new IllegalArgumentException("Unknown normType: " + fNormType);
    }

    int n = dataFileNames.length;
    fDataFiles = new File[n];
    fIndexFiles = new File[n];
    fStatsFiles = new File[n];
    fNormStatsFiles = new File[n];
    for(int i = 0; i < n; i++){
      fDataFiles[i] = resolve(analysisDir, dataFileNames[i].trim());
      // Index and stats files go in analysisDir and are named from the data file's base name, so
      // data/a.bg gives a.bg.index.
      String name = fDataFiles[i].getName();
      fIndexFiles[i] = new File(analysisDir, name + ".index");
      fStatsFiles[i] = new File(analysisDir, name + ".stats");
      fNormStatsFiles[i] = new File(analysisDir, name + ".normStats");
      if(indexed){
        requireFile(fIndexFiles[i]);
        requireFile(fStatsFiles[i]);
        // Normalized stats are required only when a normalization is set.
        if(!fNormType.equals("none")){
          requireFile(fNormStatsFiles[i]);
        }
      }
    }
    // Regions are read last, after all file checks have passed.
    fRegions = readRegions(regionsFile);
  }

  protected static String required(Properties props, String key){
    String value = props.getProperty(key);
    if(value == null || value.trim().isEmpty()){
      throw new IllegalArgumentException("Missing required property: " + key);
    }
    return value.trim();
  }

  protected static File resolve(File analysisDir, String path){
    File f = new File(path);
    // Relative paths are resolved against analysisDir, not the working directory.
    return f.isAbsolute() ? f : new File(analysisDir, path);
  }

  protected static void requireFile(File f){
    if(!f.exists()){
      throw new IllegalArgumentException("Missing file of an indexed analysis: " + f.getPath());
    }
  }

  /**
   * Reads BED lines "chr start end [name score strand]"; the end becomes inclusive.
   */
  protected static List<gComponent> readRegions(File regionsFile) throws IOException{
    List<gComponent> regions = new Vector<gComponent>();
    try(BufferedReader reader = Files.newBufferedReader(regionsFile.toPath())){
      String line;
      while((line = reader.readLine()) != null){
        line = line.trim();
        // Blank lines, comment lines and track lines are skipped. Every other line needs at least
        // three columns, or indexing throws ArrayIndexOutOfBoundsException.
        if(line.isEmpty() || line.startsWith("#") || line.startsWith("track")){
          continue;
        }
        String[] cols = line.split("\\s+");
        // The "chr" prefix is removed to match data-file features, so chr1 becomes 1.
        String chr = cols[0].startsWith("chr") ? cols[0].substring(3) : cols[0];
        char strand = '+';
        // A missing or "." strand in column six counts as '+'; otherwise only its first character
        // is kept.
        if(cols.length > 5 && !cols[5].equals(".")){
          strand = cols[5].charAt(0);
        }
        // BED ends are exclusive, so the line "chr1 100 200" gives start 100 and end 199.
        regions.add(new gComponent(chr, Integer.parseInt(cols[1]), Integer.parseInt(cols[2]) - 1, strand));
      }
    }
    return regions;
  }

  /** @return the data files */
  public File[] getDataFiles(){
    return fDataFiles;
  }

  /** @return the index file of each data file */
  public File[] getIndexFiles(){
    return fIndexFiles;
  }

  /** @return the stats file of each data file */
  public File[] getStatsFiles(){
    return fStatsFiles;
  }

  /** @return the normalized stats file of each data file */
  public File[] getNormStatsFiles(){
    return fNormStatsFiles;
  }

  /** @return the regions of interest */
  public List<gComponent> getRegions(){
    return fRegions;
  }

  /** @return bases added upstream of each region */
  public int getUpstreamWin(){
    return fUpstreamWin;
  }

  /** @return bases added downstream of each region */
  public int getDownstreamWin(){
    return fDownstreamWin;
  }

  /** @return the fixed bin length, 0 when none is given */
  public int getBinSize(){
    return fBinSize;
  }

  /** @return true when a fixed bin length is given */
  public boolean getAbsLength(){
    return fAbsLength;
  }

  /** @return "regional" or "global" */
  public String getStatsType(){
    return fStatsType;
  }

  /** @return "none" or "log2" */
  public String getNormType(){
    return fNormType;
  }
}
