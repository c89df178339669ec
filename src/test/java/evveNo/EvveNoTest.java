package evveNo;

import static org.junit.Assert.assertEquals;

import indexing.LookupFeature;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EvveNoTest{

  static List<LookupFeature> features() throws Exception{
    IterableEvveNoParser parser = new IterableEvveNoParser(new File(EvveNoTest.class.getResource("/signal.bg").toURI()));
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
    assertEquals("evveNo", f.get(0).getType());
    assertEquals("1", f.get(0).getChr());
    int[][] coords = {{100, 199}, {200, 200}, {300, 399}};
    for(int i = 0; i < 3; i++){
      assertEquals(coords[i][0], f.get(i).getStart());
      assertEquals(coords[i][1], f.get(i).getEnd());
    }
    assertEquals(List.of(1.25f, 1.25f), f.get(0).computeValues(2));
    assertEquals(List.of(3.0f, 3.0f), f.get(1).computeValues(2));
  }

  @Test
  public void overlapHasExclusiveEnd() throws Exception{
    List<LookupFeature> f = features();
    EvveNoOverlap overlap = new EvveNoOverlap();
    LookupFeature o = overlap.getOverlap(f.get(0), "1", 150, 400);
    assertEquals(150, o.getStart());
    assertEquals(200, o.getEnd());
    assertEquals(Collections.nCopies(50, 1.25f), o.computeValues(50));
    o = overlap.getOverlap(f.get(1), "1", 150, 400);
    assertEquals(200, o.getStart());
    assertEquals(201, o.getEnd());
    assertEquals(List.of(3.0f), o.computeValues(1));
    // a window on another chromosome does not overlap
    overlap.getOverlap(f.get(0), "2", 150, 400);
    assertEquals(overlap.getOverlapCoordStart(), overlap.getOverlapCoordEnd());
  }
}
