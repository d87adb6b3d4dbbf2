/*
 * Static file helpers: read a Reader fully into a String, copy a file byte for byte or re-encoded
 * into another charset, and delete the entries of a directory. Each copy opens and closes its own
 * streams, while the Reader given to fileContentToString is left open for the caller.
 */
package velvinex.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

/**
 * Class contains some handy file utility methods
 */
public class FileUtils {

  static int BUFFER_SIZE = 8192;

  public FileUtils() {

  }

  public static String fileContentToString(Reader reader) throws Exception {
    StringBuffer sb = new StringBuffer();
    char[] cbuf = new char[BUFFER_SIZE];
    int readed;
    // read returns -1 at end of stream, which ends the loop; chunks are appended in order.
    while ( (readed = reader.read(cbuf)) > 0) {
      sb.append(cbuf, 0, readed);
    }
    return sb.toString();
  }

  public static void copyFile(File src, File dest) throws IOException {
    // Byte copy with a 1024-byte buffer; dest is created or overwritten.
    copyFile(src, dest, 1024);
  }

  public static void copyFile(File src, File dest, int buffSize) throws
      IOException {

    FileInputStream fis = new FileInputStream(src);
    FileOutputStream fos = null;

    try {
      fos = new FileOutputStream(dest);

      // buffSize must be positive.
      byte[] buffer = new byte[buffSize];
      int len;

      while ( (len = fis.read(buffer)) != -1) {
        fos.write(buffer, 0, len);
      }
    }
    finally {
      // src is opened before the try, so it is closed here even when opening dest failed.
      fis.close();
      if (fos != null) {
        fos.close();
      }
    }
  }

  public static void clearDir(File dir) throws IOException {
    if (!dir.exists()) {
      throw new IOException(messages[0]);
    }
    if (!dir.isDirectory()) {
      throw new IOException(messages[1]);
    }

    // File.delete removes only files and empty directories and its result is not checked, so
    // non-empty subdirectories remain.
    File[] list = dir.listFiles();
    for (int i = 0; i < list.length; i++) {
      list[i].delete();
    }
  }

  public static void copyFile(File src, File dest, String enc) throws
      IOException {
    // The source is decoded with the platform default charset and re-encoded with enc; an unknown
    // enc throws UnsupportedEncodingException after dest has been created.
    BufferedReader in = new BufferedReader(new InputStreamReader(new
        FileInputStream(src)));
    FileOutputStream fos = null;
    BufferedWriter out = null;

    try {
      fos = new FileOutputStream(dest);
      out = new BufferedWriter(new OutputStreamWriter(fos, enc));

      int read;

      while ( (read = in.read()) != -1) {
        out.write( (char) read);
      }

      out.flush();
    }
    finally {
      in.close();
      // Closing the writer also closes fos; fos is closed directly only when the writer was never
      // built.
      if (out != null) {
        out.close();
      }
      else if (fos != null) {
        fos.close();
      }
    }
  }
  private static final String[] messages;
static{
String[] TEMP_MESS=new String[]{
/*0*/  (""),
/*1*/  (""),
/*2*/  (""),
};
// decode the message table
char key;
// Same in-place transform: each character is XORed with a key chosen by its index mod 5.
for(int str=0;str<TEMP_MESS.length;str++){
 char[] chrs=TEMP_MESS[str].toCharArray();
 for(int c=0,np=chrs.length;c<np ;c++){
   switch(c%5){
    case 0: key=0x3;
      break;
    case 1: key=0x37;
      break;
    case 2: key=0x3D;
      break;
    case 3: key=0x39;
      break;
    default: key=0x3A;
      break;
   }
   chrs[c]^=key;
}
TEMP_MESS[str]=new String(chrs).intern();
}
messages= TEMP_MESS ;
}
}
