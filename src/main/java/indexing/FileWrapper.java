package indexing;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

/**
 * Helper class for passing a data file around together with the channel it is read through.
 */
public class FileWrapper{
  protected File fFile;
  protected FileChannel fFileChannel;

  /**
   * @param file the data file
   */
  public FileWrapper(File file){
    fFile = file;
  }

  /**
   * @param fileName path of the data file
   */
  public FileWrapper(String fileName){
    this(new File(fileName));
  }

  /**
   * @return the path of the data file
   */
  public String getFileName(){
    // Returns the path as it was given, relative or absolute.
    return fFile.getPath();
  }

  /**
   * Returns a read-only channel on the file, opened on first use and again once it was closed.
   */
  public FileChannel getFileChannel() throws IOException{
    // A closed channel is replaced with a new one, so callers may close what they receive. A new
    // channel starts at position 0.
    if(fFileChannel == null || !fFileChannel.isOpen()){
      fFileChannel = FileChannel.open(fFile.toPath(), StandardOpenOption.READ);
    }
    return fFileChannel;
  }
}
