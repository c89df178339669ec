/*
 * Checks that DataParserFactory picks the parser from a file's content and rejects a file of
 * neither format with a message naming the file.
 */
package parser;

import static org.junit.Assert.assertTrue;

import bedGraph.IterableBedGraphParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wiggle.IterableWiggleParser;

public class DataParserFactoryTest{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static File resource(String name) throws Exception{
    return new File(DataParserFactoryTest.class.getResource("/" + name).toURI());
  }

  @Test
  public void choosesTheParserByContent() throws Exception{
    assertTrue(DataParserFactory.getDataFileParser(resource("signal.bg")) instanceof IterableBedGraphParser);
    assertTrue(DataParserFactory.getDataFileParser(resource("signal.wig")) instanceof IterableWiggleParser);
    File other = tmp.newFile("notes.txt");
    Files.writeString(other.toPath(), "just some text\n");
    try{
      DataParserFactory.getDataFileParser(other);
      // An AssertionError is not caught by the IllegalArgumentException handler below, so the test
      // fails if no exception is thrown.
      throw new AssertionError("no exception");
    }catch(IllegalArgumentException e){
      assertTrue(e.getMessage().contains("notes.txt"));
    }
  }
}
