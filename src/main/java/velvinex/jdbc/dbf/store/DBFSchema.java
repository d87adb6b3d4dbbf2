/*
 * Holds a directory path and public settings for the dBase tables in it. It hands out a new
 * DBFTable bound to this schema each time a name is asked for.
 */
package velvinex.jdbc.dbf.store;

import java.io.File;

/**
 * A directory of dBase files; gives the tables in it.
 */
public class DBFSchema {
  /** directory of the files, ends with the file separator */
  public String directory;
  /** pad char of character fields, 0 means no padding */
  public char padChar = 0;
  /** encoding of the character fields (xBaseJ's default) */
  public String encoding = "8859_1";
  /** pack the file after deleting records */
  public boolean packAfterDelete = false;
  /** lock the records while reading and writing */
  public boolean lockEnabled = false;

  public DBFSchema(String directory) {
    // Appending the separator lets a file name be joined directly: "data" becomes "data/" on Unix.
    if (!directory.endsWith(File.separator)) {
      directory = directory + File.separator;
    }
    this.directory = directory;
  }

  public boolean isLockEnabled() {
    return lockEnabled;
  }

  public DBFTable getTable(String name) {
    return new DBFTable(name, this);
  }
}
