/*
 * Finds the sample name of a UCSC-style track file by reading the name="..." attribute of the
 * first line that starts with "track", and caches it in fSampleName.
 */
package parser;

import indexing.FileWrapper;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class IterableUCSCTrackFileParser extends IterableDataFileParser{
  /**
   * Matches from "track" up to and including the next newline, which marks the extent of the
   * header line.
   */
  public static Pattern trackHeader = Pattern.compile("track[^\\n]*\\n");
  /**
   * Group 1 captures the quoted value without its quotes.
   */
  public static Pattern sampleName = Pattern.compile("name=\"([^\"]+)\"");
  public Matcher th;
  public Matcher sn;

  public IterableUCSCTrackFileParser(File file) {
    super(file);
  }

  public IterableUCSCTrackFileParser(FileWrapper wrapper){
    super(wrapper);
  }
  
  @Override
  public String getSampleName(){
    if(fSampleName == null){
      if(fCurrentBuffer == null){
        // Only the first 250 bytes are mapped (or the whole file if it is shorter), so the track
        // line must fall inside them.
        initialize(250);
      }      
      if(th.find(0)){
        int headerStart = th.start();
        int headerEnd = th.end();
        if(sn.find(headerStart)){
          int sampleEnd = sn.end();
          // Rejects a name attribute that ends past the header line, meaning it belongs to a later
          // line.
          if(sampleEnd <= headerEnd){
            fSampleName = sn.group(1);
          }
          else{
            logger.severe(IterableUCSCTrackFileParser.class.getName() + 
                "Error: no 'name' attribute found in track line");
          }
        }
        else{
          logger.severe(IterableUCSCTrackFileParser.class.getName() + 
              "Error: no 'name' attribute found");
        }
      }
      else{
        logger.severe(IterableUCSCTrackFileParser.class.getName() + 
            "Error: no 'track' line found");
      }
    }
    // Returns null when any check fails, and fSampleName stays null, so the next call searches
    // again.
    return fSampleName;
  }

}
