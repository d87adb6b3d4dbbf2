/*
 * Tests FileUtils on files in a temporary folder. It covers byte copying with and without an extra
 * size argument, copying into another encoding, emptying a directory while refusing missing paths
 * and plain files, and reading a whole Reader into a string.
 */
package velvinex.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * TemporaryFolder.newFile fails if the name already exists, so each test uses distinct names.
   */
  private File write(String name, String text) throws IOException {
    File f = tmp.newFile(name);
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  @Test
  public void copyFileCopiesBytes() throws Exception {
    File src = write("src", "0123456789");
    File a = new File(tmp.getRoot(), "a");
    File b = new File(tmp.getRoot(), "b");
    FileUtils.copyFile(src, a);
    // The argument 3 is smaller than the ten-byte source, and the copy must still match it byte
    // for byte.
    FileUtils.copyFile(src, b, 3);
    byte[] bytes = Files.readAllBytes(src.toPath());
    assertArrayEquals(bytes, Files.readAllBytes(a.toPath()));
    assertArrayEquals(bytes, Files.readAllBytes(b.toPath()));
  }

  @Test
  public void copyFileWritesInEncoding() throws Exception {
    File dest = new File(tmp.getRoot(), "dest");
    // The source is written in FileWriter's default charset. Decoding the copy as UTF-16BE must
    // give the same characters.
    FileUtils.copyFile(write("src", "Gr\u00fc\u00dfe"), dest, "UTF-16BE");
    assertEquals("Gr\u00fc\u00dfe",
                 new String(Files.readAllBytes(dest.toPath()), "UTF-16BE"));
  }

  @Test
  public void clearDirEmptiesADirectoryOnly() throws Exception {
    File dir = tmp.newFolder("d");
    new File(dir, "x").createNewFile();
    FileUtils.clearDir(dir);
    assertEquals(0, dir.list().length);
    // A nonexistent path and a plain file must each raise IOException.
    File[] bad = {new File(dir, "missing"), write("plain", "")};
    for (int i = 0; i < bad.length; i++) {
      try {
        FileUtils.clearDir(bad[i]);
        fail();
      }
      catch (IOException ex) {
      }
    }
  }

  @Test
  public void fileContentToStringReadsAll() throws Exception {
    // BUFFER_SIZE + 5 'x' characters, made by replacing the NULs of a fresh char array, so reading
    // must go past one buffer fill.
    String text = new String(new char[FileUtils.BUFFER_SIZE + 5]).replace('\0', 'x');
    assertEquals(text, FileUtils.fileContentToString(new StringReader(text)));
  }
}
