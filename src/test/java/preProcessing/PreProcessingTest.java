/*
 * Runs preprocessing end to end in a temporary analysis directory holding copies of the signal.bg
 * and signal.wig resources and a BED regions file, then checks the written index and stats files,
 * the computed numbers, the strand and global-stats options, property validation and the stop on
 * an unreadable data file.
 */
package preProcessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parameters.Parameters;
import stats.SampleStats;

public class PreProcessingTest{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  File dir;
  Properties props;

  @Before
  public void setUp() throws Exception{
    dir = tmp.getRoot();
    for(String name : new String[]{"signal.bg", "signal.wig"}){
      Files.copy(new File(getClass().getResource("/" + name).toURI()).toPath(), new File(dir, name).toPath());
    }
    // BED ends are exclusive, so these regions become 1:140-249 and 1:112-131 in the stats names.
    regions("chr1\t140\t250\tr1\t0\t+\nchr1\t112\t132\tr2\t0\t+\n");
    props = new Properties();
    // The space after the comma is trimmed by Parameters.
    props.setProperty("dataFiles", "signal.bg, signal.wig");
    props.setProperty("regionsFile", "regions.bed");
    props.setProperty("statsType", "regional");
    props.setProperty("normType", "log2");
  }

  void regions(String bed) throws Exception{
    Files.writeString(new File(dir, "regions.bed").toPath(), bed);
  }

  List<String> lines(String name) throws Exception{
    return Files.readAllLines(new File(dir, name).toPath());
  }

  static void assertStats(String line, String name, int count, double mean, double sd){
    String[] c = line.split("\t");
    assertEquals(name, c[0]);
    assertEquals(count, Integer.parseInt(c[1]));
    assertEquals(mean, Double.parseDouble(c[2]), 1e-4);
    assertEquals(sd, Double.parseDouble(c[3]), 1e-4);
  }

  @Test
  public void runWritesIndexAndStatsOfEachFile() throws Exception{
    // The constructor that takes only the directory reads its settings from analysis.properties
    // there.
    try(FileOutputStream out = new FileOutputStream(new File(dir, "analysis.properties"))){
      props.store(out, null);
    }
    PreProcessing p = new PreProcessing(dir);
    p.run();
    for(String name : new String[]{"signal.bg", "signal.wig"}){
      for(String suffix : new String[]{".index", ".stats", ".normStats"}){
        assertTrue(name + suffix, new File(dir, name + suffix).exists());
      }
    }
    List<String> bg = lines("signal.bg.stats");
    assertEquals("name\tcount\tmean\tsd", bg.get(0));
    // Window 140-249 covers 140-199 of the 1.25 feature (60 values) and the one base at 200 with
    // 3: (60 × 1.25 + 3) / 61 = 1.2787.
    assertStats(bg.get(2), "1:140-249", 61, 1.2787, 0.2222);
    assertStats(bg.get(3), "1:112-131", 20, 1.25, 0);
    // log2(1.25 + 1) = 1.1699 for each of the 20 values.
    assertStats(lines("signal.bg.normStats").get(3), "1:112-131", 20, 1.1699, 0);
    List<String> wig = lines("signal.wig.stats");
    assertStats(wig.get(2), "1:140-249", 2, 9.5, 0.5);
    assertStats(wig.get(3), "1:112-131", 4, 5.5, 1.1180);
    // The run keeps only each file's whole-sample entry: for bg1 that is 61 + 20 = 81 values.
    assertEquals(2, p.getStats().size());
    assertEquals(2, p.getNormStats().size());
    assertEquals("bg1", p.getStats().get(0).getName());
    assertEquals(81, p.getStats().get(0).getCount());
  }

  @Test
  public void minusStrandTakesUpstreamAfterTheEnd() throws Exception{
    // The comment, track and blank lines are skipped; on the minus strand the ten upstream bases
    // are added after the end, so 190-199 becomes window 190-209.
    regions("# one region\ntrack name=r\n\nchr1\t190\t200\tr3\t0\t-\n");
    props.setProperty("upstreamWin", "10");
    props.setProperty("normType", "none");
    new PreProcessing(props, dir).run();
    // window 190-209: ten bases of 1.25 and one of 3
    assertStats(lines("signal.bg.stats").get(2), "1:190-199", 11, 15.5 / 11, 0.5031);
    // With normType none the normalized stats file is expected not to be written.
    assertFalse(new File(dir, "signal.bg.normStats").exists());
  }

  @Test
  public void globalStatsSampleBinsOfTheRegionsSpan() throws Exception{
    props.setProperty("statsType", "global");
    try{
      new PreProcessing(props, dir).run();
      throw new AssertionError("no exception");
    }catch(IllegalArgumentException e){
      assertTrue(e.getMessage().startsWith("Can only use the 'global' stats option"));
    }
    // The regions span 112-249 on chr1, so each start is 112 + nextInt(249 - 112 - 20 + 2 = 119),
    // at most 230, and each end is start + 19, at most 249.
    props.setProperty("binSize", "20");
    new PreProcessing(props, dir).run();
    List<String> bg = lines("signal.bg.stats");
    assertEquals(4, bg.size());
    for(String line : bg.subList(2, 4)){
      // substring(2) drops the "1:" chromosome prefix of the name.
      String[] bounds = line.split("\t")[0].substring(2).split("-");
      int start = Integer.parseInt(bounds[0]);
      int end = Integer.parseInt(bounds[1]);
      assertEquals(19, end - start);
      assertTrue(line, start >= 112 && end <= 249);
    }
  }

  @Test
  public void runsFromGivenParameters() throws Exception{
    Parameters param = new Parameters();
    // With indexed false no index or stats file has to exist yet.
    param.setProperties(props, dir, false);
    PreProcessing p = new PreProcessing(param);
    p.run();
    // Entry 1 is the second data file's whole-sample entry: its two regions give 2 + 4 = 6 values.
    SampleStats wig = p.getStats().get(1);
    assertEquals("wig1", wig.getName());
    assertEquals(6, wig.getCount());
  }

  @Test
  public void rejectsBadProperties() throws Exception{
    String[][] bad = {{"dataFiles", null}, {"statsType", "local"}, {"normType", "log10"}};
    for(String[] b : bad){
      // Cloning keeps each case from seeing the previous case's change.
      Properties p = (Properties) props.clone();
      if(b[1] == null){
        p.remove(b[0]);
      }else{
        p.setProperty(b[0], b[1]);
      }
      try{
        // The constructor alone must reject the properties, before any run.
        new PreProcessing(p, dir);
        throw new AssertionError(b[0]);
      }catch(IllegalArgumentException e){
        // For the removed key the value is null, so the key test has to succeed first;
        // contains(null) would throw.
        assertTrue(e.getMessage().contains(b[0]) || e.getMessage().contains(b[1]));
      }
    }
  }

  @Test
  public void stopsWhenADataFileCannotBeRead() throws Exception{
    // Data files are processed in the listed order, so signal.bg is expected to be finished before
    // gone.bg fails.
    props.setProperty("dataFiles", "signal.bg, gone.bg");
    try{
      new PreProcessing(props, dir).run();
      throw new AssertionError("no exception");
    }catch(IOException e){
      assertTrue(e.getMessage().contains("gone.bg"));
    }
    assertTrue(new File(dir, "signal.bg.stats").exists());
    assertFalse(new File(dir, "gone.bg.stats").exists());
  }
}
