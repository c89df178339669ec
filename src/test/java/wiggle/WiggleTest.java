/*
 * Checks that IterableWiggleParser splits the bundled signal.wig resource into two blocks with
 * their coordinates, step and values, and that WiggleOverlap trims a block to a query window. Both
 * tests read blocks through the shared helper.
 */
package wiggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import indexing.LookupFeature;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WiggleTest{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static File wig() throws Exception{
    return new File(WiggleTest.class.getResource("/signal.wig").toURI());
  }

  /**
   * Takes exactly two features and asserts the parser is then exhausted, so a third block in the
   * resource fails both tests.
   */
  static LookupFeature[] blocks(IterableWiggleParser parser){
    LookupFeature first = parser.next();
    LookupFeature second = parser.next();
    assertEquals(false, parser.hasNext());
    return new LookupFeature[]{first, second};
  }

  @Test
  public void parsesEachBlock() throws Exception{
    IterableWiggleParser parser = new IterableWiggleParser(wig());
    assertEquals(5, parser.getStep());
    LookupFeature[] f = blocks(parser);
    assertEquals("wig1", f[0].getSampleName());
    assertEquals(100, f[0].getStart());
    // Ten values at step 5 span 50 positions, so 100 through 149 inclusive.
    assertEquals(149, f[0].getEnd());
    assertEquals(5, f[0].getStep());
    assertEquals(List.of(1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f, 10f), f[0].computeValues(10));
    assertEquals("2", f[1].getChr());
    assertEquals(10, f[1].getStart());
    assertEquals(13, f[1].getEnd());
    assertEquals(List.of(0.5f, 1.5f, 2.5f, 3.5f), f[1].computeValues(4));

    // A one-line file checks that a fractional value such as 0.25 parses unchanged.
    File twoDecimals = tmp.newFile("twoDecimals.wig");
    Files.writeString(twoDecimals.toPath(), "track type=wiggle_0 name=\"w\"\nfixedStep chrom=chr1 start=1 step=1\n0.25\n");
    assertEquals(List.of(0.25f), new IterableWiggleParser(twoDecimals).next().computeValues(1));
  }

  @Test
  public void overlapsFollowWindowsInOrder() throws Exception{
    LookupFeature[] f = blocks(new IterableWiggleParser(wig()));
    WiggleOverlap overlap = new WiggleOverlap(new WiggleBufferIndexCalculator(wig()));
    // The window 90..200 covers the whole block, so all ten values come back.
    assertEquals(10, overlap.getOverlap(f[0], "1", 90, 200).computeValues(10).size());
    // Bins start every 5 from 100. Those starting inside 112..131 are 115, 120, 125 and 130,
    // holding values 4 to 7, and the end is 130 plus 5.
    LookupFeature o = overlap.getOverlap(f[0], "1", 112, 131);
    assertEquals(115, o.getStart());
    assertEquals(135, o.getEnd());
    assertEquals(List.of(4f, 5f, 6f, 7f), o.computeValues(20));
    assertEquals(List.of(5f), overlap.getOverlap(f[0], "1", 120, 124).computeValues(5));
    // No bin starts within 101..103, so an empty result is expected.
    o = overlap.getOverlap(f[0], "1", 101, 103);
    assertEquals(o.getStart(), o.getEnd());
    assertNull(o.getStartOffset());

    assertEquals(List.of(1.5f, 2.5f), overlap.getOverlap(f[1], "2", 11, 12).computeValues(2));
    // The window runs past the block's end at 13, so only positions 12 and 13 remain.
    assertEquals(List.of(2.5f, 3.5f), overlap.getOverlap(f[1], "2", 12, 20).computeValues(2));
  }
}
