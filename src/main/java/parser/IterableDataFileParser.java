/*
 * Reads a data file through read-only memory-mapped windows that are decoded as ISO-8859-15 text,
 * so subclasses can hand out LookupFeature objects one at a time without decoding the whole file
 * at once. initialize maps the first window at fGlobalBufferStart and then calls the subclass hook
 * initializeMatchers. updateBuffer later remaps a window that starts at a new absolute offset and
 * resets the local feature positions. fLocalFeatureBufferStart and fLocalFeatureBufferEnd are
 * offsets inside fCurrentBuffer, and adding fGlobalBufferStart turns them into file positions.
 * isLastBuffer reports when the mapped window reaches the end of the file.
 */
package parser;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Provides an iterable wrapper around data file parser components
 * Handles processing of buffers and so on in a transparent way
 */
public abstract class IterableDataFileParser implements Iterator<LookupFeature>{
  protected static Logger logger = Logger.getLogger(IterableDataFileParser.class.getName());
  
  protected FileWrapper fFileWrapper; // helper class for passing around files
  protected String fSampleName;       // name of the sample currently being parsed
  protected String fFileType;         // type of the data file

  /**
   * Static, so every parser shares it; updateBuffer always uses this value as its window size,
   * whatever limit was passed to initialize.
   */
  protected static int maxSize = 100000000; // maximum buffer size in bytes
  protected static Charset charset = Charset.forName("ISO-8859-15");
  /**
   * Each parser has its own decoder, since a decoder keeps state while it decodes.
   */
  protected CharsetDecoder decoder = charset.newDecoder();
  /**
   * Total file length in bytes, cast to int; initializeBuffer sets it and updateBuffer uses it to
   * size the final window.
   */
  protected int fFileBufferSize;
  /**
   * Number of bytes in the current window, always equal to the requestSize of the last successful
   * mapping.
   */
  protected int fCurrentBufferSize;
  protected int fGlobalBufferStart; // absolute start position of the buffer in the file
  protected int fLocalFeatureBufferStart; // start of the next feature relative to the current buffer
  protected int fLocalFeatureBufferEnd; // end of the next feature relative to the current buffer
  protected boolean isLastBuffer = false; // indicates we are processing the last buffer of a file
  protected CharBuffer fCurrentBuffer;  // currently active buffer

  
  public IterableDataFileParser(File file) {
    fFileWrapper = new FileWrapper(file);
  }

  public IterableDataFileParser(FileWrapper wrapper){
    fFileWrapper = wrapper;
  }
  
  /**
   * Closes the wrapper's file channel; an IOException is only logged, so callers never actually
   * see it thrown.
   */
  protected void closeBuffer() throws IOException{
    try{
      fFileWrapper.getFileChannel().close();
    }catch (IOException e) {
      logger.severe(IterableDataFileParser.class.getName() + 
          " error: " + e.getMessage());
    }    
  } 

  protected void initialize(){
    initialize(maxSize);
  }

  /**
   * The buffer is mapped before initializeMatchers runs, so the hook sees the new fCurrentBuffer.
   */
  protected void initialize(int maxBufferSize){
    initializeBuffer(maxBufferSize);
    initializeMatchers();
  }
  
  protected void initializeBuffer(int maxBufferSize){
    fLocalFeatureBufferStart = 0;
    fLocalFeatureBufferEnd = 0;
    isLastBuffer = false;
    // initialize buffer
    MappedByteBuffer bb;
    int requestSize = 0;
    try{
      // The cast keeps only the low 32 bits of the channel size.
      fFileBufferSize = (int) fFileWrapper.getFileChannel().size();
      System.out.println("data file size: " + fFileBufferSize);
      // Example: a 250-byte file with a limit of 100000000 gives requestSize 250 and isLastBuffer
      // true. A file of exactly the limit size takes the else branch, so isLastBuffer stays false
      // even though the window covers the whole file.
      if(fFileBufferSize < maxBufferSize){
        requestSize = fFileBufferSize;
        isLastBuffer = true;
      }else{
        requestSize = maxBufferSize;
      }
      System.out.println("Requesting memory of size: " + requestSize + " at position " + fGlobalBufferStart);
      // fGlobalBufferStart is 0 on a fresh parser unless updateBuffer has moved it.
      bb = fFileWrapper.getFileChannel().map(FileChannel.MapMode.READ_ONLY, fGlobalBufferStart, requestSize);
      // ISO-8859-15 is a single-byte charset, so character offsets in fCurrentBuffer equal byte
      // offsets in the mapped window.
      fCurrentBuffer = decoder.decode(bb);
      fCurrentBufferSize = requestSize;
    }catch (IOException e) {
      logger.severe(IterableDataFileParser.class.getName() + 
          " error: " + e.getMessage());
      // Rethrown unchecked so that initialize callers need not declare IOException.
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Maps only the absolute byte range [bufferStart, bufferEnd) and marks it as the last buffer.
   * fGlobalBufferStart and fCurrentBufferSize are left unchanged, and IO errors are only logged.
   */
  protected void initializeSingleFeatureBuffer(int bufferStart, int bufferEnd){
    fLocalFeatureBufferStart = bufferStart;
    fLocalFeatureBufferEnd = bufferEnd;
    isLastBuffer = true;
    
    // initialize buffer
    MappedByteBuffer bb;
    try{
      bb = fFileWrapper.getFileChannel().map(FileChannel.MapMode.READ_ONLY, fLocalFeatureBufferStart, (fLocalFeatureBufferEnd-fLocalFeatureBufferStart));
      fCurrentBuffer = decoder.decode(bb);
    }catch (IOException e) {
      logger.severe(IterableDataFileParser.class.getName() + 
          " error: " + e.getMessage());
    }
  }

  /**
   * Called by initialize and by updateBuffer, each time a new window has been decoded.
   */
  protected abstract void initializeMatchers();
  
  public int getBufferSize(){
    return fCurrentBufferSize;
  }

  public int getGlobalBufferStart(){
    return fGlobalBufferStart;
  }

  public abstract List<Float> getFeatureValues(int absStart, int absEnd, int nbins);

  public String getFileName(){
    if(fFileWrapper != null){
      return fFileWrapper.getFileName();
    }
    return null;
  }
  public abstract String getFileType();

  public FileWrapper getFileWrapper() {
    return fFileWrapper;
  }

  public abstract String getSampleName();

  public boolean isLastBuffer(){
    return isLastBuffer;
  }

  public abstract boolean hasNext();

  public abstract LookupFeature next();

  public abstract void remove();

  /**
   * A start beyond fCurrentBufferSize is still stored; it is only reported on standard output.
   */
  public void setLocalFeatureBufferStart(int bufferStart){
    fLocalFeatureBufferStart = bufferStart;
    if(fLocalFeatureBufferStart > fCurrentBufferSize){
      System.out.println("local is larger");
    }
  }

  /**
   * Example with a 250000000-byte file and maxSize 100000000: a start of 100000000 gives a full
   * 100000000-byte window, while a start of 200000000 gives 50000000 bytes and sets isLastBuffer.
   * Nothing here sets isLastBuffer back to false.
   */
  public void updateBuffer(int globalBufferStart) {
    fGlobalBufferStart = globalBufferStart;
    
    // update buffer
    MappedByteBuffer bb;
    int requestSize = 0;
    if(fGlobalBufferStart + maxSize < fFileBufferSize){
      requestSize = maxSize;
    }
    else{
      requestSize = fFileBufferSize - fGlobalBufferStart;
      isLastBuffer = true;
    }
    System.out.println("Requesting memory of size: " + requestSize + " at buffer position " + fGlobalBufferStart);
    try{
      bb = fFileWrapper.getFileChannel().map(FileChannel.MapMode.READ_ONLY, fGlobalBufferStart, requestSize);
      fCurrentBuffer = decoder.decode(bb);
      fCurrentBufferSize = requestSize;
      // Local offsets are relative to the window, so they restart at 0 for the new one.
      fLocalFeatureBufferStart = 0;
      fLocalFeatureBufferEnd = 0;
      initializeMatchers();
    }catch (IOException e) {
      logger.severe(IterableDataFileParser.class.getName() + 
          " error: " + e.getMessage());
    }
  }
}
