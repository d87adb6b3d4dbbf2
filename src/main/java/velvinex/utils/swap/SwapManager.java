package velvinex.utils.swap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public class SwapManager {
    public static final int FIXED_SWAP_TYPE         =0;
    public static final int VAR_SWAP_TYPE           =1;
    public static final int MEMORY_SWAP_TYPE        =2;
    /** Default Minimum Number Of Records In Memory */
    public static final int DEFAULT_MIN_RECS_IN_MEMORY   =100;
    /** Maximum Number Of Records In Memory Before Swapping   */
    public static final int DEFAULT_MAX_RECS_IN_MEMORY   =5000;
    /** Maximum String Size  */
    public static final int DEFAULT_MAX_SWAP_STRING_SIZE =50;
    /** Output Buffer Size  */
    public static final int DEFAULT_SWAP_BUFFER_SIZE     =8192;
    /** VarFile Swap File Type By Default */
    public static final int DEFAULT_SWAP_TYPE            =VAR_SWAP_TYPE;

    private static String[] stringTable={decode(""),decode("")};

    /** Output Buffer Size */
    public static int bufferSize=DEFAULT_SWAP_BUFFER_SIZE;
    /** Maximum Number Of Records In Memory Before Swapping   */
    public static int maxRecsInMemory=DEFAULT_MAX_RECS_IN_MEMORY;
    /** Maximum String Size */
    public static int maxStringSize=DEFAULT_MAX_SWAP_STRING_SIZE;
    /** Charset */
    public static String charset=Charset.defaultCharset().name();
    /** Number of files to use on merge sort*/
    public static int sortNumberOfFiles=2;
    /** Number of records to load on merge sort*/
    public static int sortRecordsBuffer=20;
    /** Path where to place the swap files */
    public static String tempPath=null;
    /** Temporal File Naming Counter */
    public static int tempFileCount=0;
    /** The Default Swap File Type */
    public static int swapType=DEFAULT_SWAP_TYPE;

    /** Reverses the XOR masking of a string table entry */
    private static String decode(String masked) {
        char[] chars=masked.toCharArray();

        for (int x=0;x<chars.length;x++) {
            int mask;

            switch (x%5) {
                case 0: mask=64; break;
                case 1: mask=45; break;
                case 2: mask=14; break;
                case 3: mask=5; break;
                default: mask=125; break;
            }
            chars[x]=(char)(chars[x]^mask);
        }

        return new String(chars).intern();
    }
    
    public static void resetParams() {
        bufferSize=DEFAULT_SWAP_BUFFER_SIZE;
        maxStringSize=DEFAULT_MAX_SWAP_STRING_SIZE;
        maxRecsInMemory=DEFAULT_MAX_RECS_IN_MEMORY;
        charset=Charset.defaultCharset().name();

        swapType=DEFAULT_SWAP_TYPE;
        tempPath=null;
    }

    public static String getTempFile(String name_context,String extension) {
        String name=null;

        if (SwapManager.tempPath==null) {
            try {
                name=File.createTempFile(name_context,extension).getAbsolutePath();
            } catch (IOException e) {
                throw new UnknownError(SwapManager.stringTable[0]+e.getMessage());
            }
        }    
        else {
            String path=new File(SwapManager.tempPath).getPath();

            // count up until a name is found that does not exist yet
            do {
                name=path+File.separator+name_context+(++SwapManager.tempFileCount)+extension;
            }   while(new File(name).exists());
        }
           
        return name;
    }
}
