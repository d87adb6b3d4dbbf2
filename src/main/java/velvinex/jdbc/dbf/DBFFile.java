/*
 * Opens a dBase file for reading and writing, compares its length with the length its header
 * implies, and can cut the file to a given length.
 */
package velvinex.jdbc.dbf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Raw access to a dBase file: its size against the size its header gives.
 */
public class DBFFile {
  private RandomAccessFile file;

  public DBFFile(String path) throws IOException {
    file = new RandomAccessFile(path, "rw");
  }

  public long getSize() throws IOException {
    return file.length();
  }

  /**
   * @return header length + recordCount * record length + 1 (the 0x1A end mark)
   */
  public long calculateTrueSize(int recordCount) throws IOException {
    file.seek(8);
    // Both values are little-endian 16-bit numbers at offsets 8 and 10. For example, header 97,
    // record length 21 and 3 records give 97 + 63 + 1 = 161 bytes.
    int headerLength = file.read() | (file.read() << 8);
    int recordLength = file.read() | (file.read() << 8);
    return headerLength + (long) recordCount * recordLength + 1;
  }

  public void trimToSize(long size) throws IOException {
    file.setLength(size);
  }

  public void close() throws IOException {
    file.close();
  }
}
