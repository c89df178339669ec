/*
 * Tests the bedGraph parser and overlap: features parsed from the signal.bg resource are checked
 * for coordinates and values, overlaps are clipped to windows with an exclusive end, a line whose
 * end precedes its start is parsed in a child JVM that must end with a failure status, and two
 * parsers read one generated file at the same time.
 */
package bedGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import indexing.LookupFeature;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BedGraphTest{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Parses the file given as argument; run in a separate JVM by negativeLengthLineExitsWithFailure. */
  public static void main(String[] args){
    IterableBedGraphParser parser = new IterableBedGraphParser(new File(args[0]));
    while(parser.hasNext()){
      parser.next();
    }
  }

  static List<LookupFeature> features() throws Exception{
    // The resource is loaded from the test classpath; each call parses the file afresh, so every
    // test gets its own features.
    IterableBedGraphParser parser = new IterableBedGraphParser(new File(BedGraphTest.class.getResource("/signal.bg").toURI()));
    List<LookupFeature> features = new ArrayList<LookupFeature>();
    while(parser.hasNext()){
      features.add(parser.next());
    }
    return features;
  }

  @Test
  public void parsesEveryLineWithAllDecimals() throws Exception{
    List<LookupFeature> f = features();
    assertEquals(3, f.size());
    assertEquals("bg1", f.get(0).getSampleName());
    assertEquals("bedGraph", f.get(0).getType());
    assertEquals("1", f.get(0).getChr());
    // Ends are inclusive, so {200, 200} is a one-base feature.
    int[][] coords = {{100, 199}, {200, 200}, {300, 399}};
    for(int i = 0; i < 3; i++){
      assertEquals(coords[i][0], f.get(i).getStart());
      assertEquals(coords[i][1], f.get(i).getEnd());
    }
    // The line's single value is repeated expectedSize times whatever the feature's length: the
    // one-base feature still yields two values for computeValues(2).
    assertEquals(List.of(1.25f, 1.25f), f.get(0).computeValues(2));
    assertEquals(List.of(3.0f, 3.0f), f.get(1).computeValues(2));
  }

  @Test
  public void overlapHasExclusiveEnd() throws Exception{
    List<LookupFeature> f = features();
    BedGraphOverlap overlap = new BedGraphOverlap();
    // computeOverlapCoord gives start max(150, 100) = 150 and end min(400, 199) + 1 = 200, so the
    // overlap feature carries the exclusive end and its 50 bases give 50 values.
    LookupFeature o = overlap.getOverlap(f.get(0), "1", 150, 400);
    assertEquals(150, o.getStart());
    assertEquals(200, o.getEnd());
    assertEquals(Collections.nCopies(50, 1.25f), o.computeValues(50));
    // Start max(150, 200) = 200 and end min(400, 200) + 1 = 201: one base, one value.
    o = overlap.getOverlap(f.get(1), "1", 150, 400);
    assertEquals(200, o.getStart());
    assertEquals(201, o.getEnd());
    assertEquals(List.of(3.0f), o.computeValues(1));
    // a window on another chromosome does not overlap
    overlap.getOverlap(f.get(0), "2", 150, 400);
    // A chromosome mismatch makes the end equal the start; Indexer drops such overlaps because end
    // is not greater than start.
    assertEquals(overlap.getOverlapCoordStart(), overlap.getOverlapCoordEnd());
  }

  @Test
  public void negativeLengthLineExitsWithFailure() throws Exception{
    File bad = tmp.newFile("bad.bg");
    // Start 300 is after end 250.
    Files.writeString(bad.toPath(), "track type=bedGraph name=\"bad\"\nchr1\t300\t250\t2\n");
    // The child runs this class's main with the same Java home and classpath, so a process exit
    // during parsing ends the child and not the test runner; inheritIO shows the child's output in
    // the build log.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), BedGraphTest.class.getName(), bad.getPath()).inheritIO().start();
    assertNotEquals(0, p.waitFor());
  }

  @Test
  public void twoParsersComputeValuesAtOnce() throws Exception{
    StringBuilder lines = new StringBuilder("track type=bedGraph name=\"big\"\n");
    for(int i = 0; i < 20000; i++){
      // Line i covers i * 10 to i * 10 + 10 with value i % 7 plus one half; for i = 9 that is
      // "chr1 90 100 2.5".
      lines.append("chr1\t").append(i * 10).append('\t').append(i * 10 + 10).append('\t').append(i % 7).append(".5\n");
    }
    File big = tmp.newFile("big.bg");
    Files.writeString(big.toPath(), lines);
    List<CompletableFuture<Void>> runs = new ArrayList<CompletableFuture<Void>>();
    for(int t = 0; t < 2; t++){
      // Each task has its own parser on the same file; feature i must still give i % 7 + 0.5, so
      // values read through one parser must not mix with the other's.
      runs.add(CompletableFuture.runAsync(() -> {
        IterableBedGraphParser parser = new IterableBedGraphParser(big);
        for(int i = 0; parser.hasNext(); i++){
          assertEquals(List.of(i % 7 + 0.5f), parser.next().computeValues(1));
        }
      }));
    }
    // join rethrows a failed assertion from a task wrapped in a CompletionException, so a failure
    // in either thread fails the test.
    for(CompletableFuture<Void> run : runs){
      run.join();
    }
  }
}
