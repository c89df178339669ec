package parser;

import bedGraph.IterableBedGraphParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.file.Files;

import wiggle.IterableWiggleParser;

/**
 * Chooses the parser for a data file from its first bytes.
 */
public class DataParserFactory{

  /**
   * Returns a new parser for the format of the file.
   *
   * @throws IllegalArgumentException when the file is of no known format
   */
  public static IterableDataFileParser getDataFileParser(File file) throws IOException{
    byte[] head;
    try(InputStream in = Files.newInputStream(file.toPath())){
      // Reads at most 250 bytes. A multi-byte character cut off at the end decodes as a
      // replacement character.
      head = in.readNBytes(250);
    }
    CharBuffer buffer = IterableDataFileParser.charset.decode(ByteBuffer.wrap(head));
    // Wiggle is checked first, so a head that matches both formats gets a wiggle parser.
    if(IterableWiggleParser.checkFileType(buffer)){
      return new IterableWiggleParser(file);
    }
    if(IterableBedGraphParser.checkFileType(buffer)){
      return new IterableBedGraphParser(file);
    }
    throw new IllegalArgumentException("Unknown data file type: " + file.getPath());
  }
}
