/*
 * Stores fixed-length records of typed fields in a flat swap file and reads them back as
 * StoreRecordIF objects. Each record is one mark byte followed by each field's bytes in field
 * order, so a record's place is a multiple of the record length computed once at construction. New
 * records are appended through a buffered output stream, sequential reads go through a buffered
 * input stream, and in-place updates and deletions go through a RandomAccessFile on the same file.
 * Deletion is lazy: removeRecord only queues an index, and pack later overwrites mark bytes, so
 * callers must flush before random access or reading sees appended data.
 */
package velvinex.utils.swap;

import com.syroZo.NullValue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import velvinex.database.DefaultStoreField;
import velvinex.database.DefaultStoreRecord;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.types.MemoType;
import velvinex.utils.ConversionUtils;
import velvinex.utils.FileUtils;

public class SwapFile {
    /**
     * Mark byte that hides a record; seeks count every other mark value as a live record.
     */
    private static final byte DELETED_MARK = (byte)49;
    private static final byte ACTIVE_MARK = (byte)48;
    /**
     * Sentinel encodings written for null values; a stored value whose bytes equal its sentinel
     * reads back as null.
     */
    protected static final byte[] NULL_INT;
    protected static final byte[] NULL_LONG;
    protected static final byte[] NULL_FLOAT;
    protected static final byte[] NULL_DOUBLE;
    protected static final byte[] NULL_BOOLEAN;
    
    /**
     * Shared zero-filled array written for null strings of the default maximum size, so no new
     * array is made per null field.
     */
    private byte[] buffer = new byte[SwapManager.maxStringSize];
    
    protected String fileName;
    protected StoreFieldIF[] fields = null;
    protected String charset = Charset.defaultCharset().name();
    /**
     * Bytes per record, the mark byte included; fixed at construction from the field list.
     */
    private int recordLength = 0;
    /**
     * Count of live records, excluding those only queued for removal; the constructor starts it at
     * zero even when appending to an existing file.
     */
    int recordCount = 0;
    /**
     * Static, so setBufferSize on any instance changes the size used by streams opened afterwards
     * by every SwapFile.
     */
    protected static int bufferSize;
    protected int maxStringSize = SwapManager.maxStringSize;
    
    protected BufferedInputStream input = null;
    protected BufferedOutputStream output = null;
    private RandomAccessFile randomFile = null;
    
    /**
     * Logical record indexes queued by removeRecord, held as Integer until pack marks them.
     */
    Vector pendingDeletes = new Vector();

    static {
        NULL_INT = new byte[] {(byte) 0x80, 0, 0, 0};
        NULL_LONG = new byte[] {(byte) 0x80, 0, 0, 0, 0, 0, 0, 0};
        NULL_FLOAT = new byte[] {0, 0, 0, 1};
        NULL_DOUBLE = new byte[] {0, 0, 0, 0, 0, 0, 0, 1};
        NULL_BOOLEAN = new byte[] {100};
        bufferSize = SwapManager.bufferSize;
    }

    protected SwapFile() {
    }

    /**
     * With append false, FileOutputStream truncates the file before the input stream and
     * random-access handle open it. If the random-access open or the record-length computation
     * fails, both streams are closed and the exception is rethrown.
     */
    public SwapFile(String fileName, StoreFieldIF[] fields, boolean append)
            throws Exception {
        this.fileName = fileName;
        this.fields = fields;
        output = new BufferedOutputStream(
                new FileOutputStream(fileName, append), bufferSize);
        input = new BufferedInputStream(new FileInputStream(fileName),
                bufferSize);
        try {
            randomFile = new RandomAccessFile(fileName, messages[3]);
            computeRecordLength();
        }
        catch (Exception e) {
            input.close();
            output.close();
            throw e;
        }
    }

    /**
     * Size in bytes a field takes in every record; strings are fixed width, so a VARCHAR of length
     * 10 always takes 10 bytes. Unsupported SQL types throw, which makes the constructor fail.
     */
    protected int fieldSize(StoreFieldIF sfif) throws Exception {
        switch (sfif.getSQLType()) {
        case Types.INTEGER:
            return 4;
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        {
            return sfif.getLength() > 0 ? sfif.getLength() : maxStringSize; // maxStringSize when no length is set
        }
        case Types.FLOAT:
            return 4;
        case Types.BIGINT:
            return 8;
        case Types.DOUBLE:
            return 8;
        case Types.TIMESTAMP:
            return 8;
        case Types.BOOLEAN:
            return 1;
        default:
            throw new Exception(messages[1]);
        }
    }

    /**
     * Calculates the size of the record. The computed size
     * is used to read fastly in fixed length records.
     * 
     */
    private void computeRecordLength() throws Exception {
        // include ACTIVE MARK/DELETED MARK
        recordLength++; 
        // Example: INTEGER, VARCHAR of length 10 and BIGINT give 1 + 4 + 10 + 8 = 23 bytes.
        for (int i = 0; i < fields.length; i++) {
            recordLength += fieldSize(fields[i]);
        }
    }
    
    public void addRecord(Object[] values) throws Exception {
        // The count grows before the bytes are written, and the bytes stay in the output buffer
        // until flush.
        recordCount++;
        writeRecord(values);
    }
    
    /**
     * Index is the logical position among live records; seekRecord flushes pending appends first,
     * then the serialized record overwrites the old one in place with the same length.
     */
    public void updateRecord(int index, Object[] values) throws Exception {

        if (index < 0 || index >= recordCount)
            throw new ArrayIndexOutOfBoundsException();

        seekRecord(index);
        randomFile.write(serializeRecord(values));
    }

    /**
     * Only queues the index; it is not checked here, and it is resolved against the live numbering
     * at the time pack runs.
     */
    public void removeRecord(int index) throws Exception {
        pendingDeletes.add(new Integer(index));
    }
    
    public int pack() {
        if (pendingDeletes.size() == 0)
            return 0;
        
        // Ascending order lets markDeleted resolve every index in one forward scan of the file.
        Collections.sort(pendingDeletes);
        
        try {
            // Appended records must reach the file before the random-access handle can see and
            // mark them.
            flush();
            markDeleted(pendingDeletes);
        }
        catch (Exception e) {
            // Checked failures are rethrown as an unchecked error, so pack declares no exception.
            throw new UnknownError(e.getMessage());
        }
        
        // Records stay in the file with a deleted mark; only the count shrinks, and the number
        // marked is returned.
        int size = pendingDeletes.size();
        recordCount = recordCount - size;
        pendingDeletes.clear();
        
        return size;
    }
    
    
    
    /**
     * Appends one record to the buffered output in the same layout serializeRecord builds for
     * updates.
     */
    protected void writeRecord(Object[] values) throws Exception {
        // record active mark
        output.write(new byte[] {ACTIVE_MARK});
        
        for (int j = 0; j < fields.length; j++) {
            StoreFieldIF sfif = fields[j];
            Object value = values[j];
            
            writeField(output, sfif, value);
        }
    }

    /**
     * Each case writes exactly fieldSize bytes, null or NullValue writing the type's sentinel, so
     * record boundaries stay aligned.
     */
    protected void writeField(OutputStream stream, StoreFieldIF sfif, Object value) throws Exception {
        // convert objects to bytes
        switch (sfif.getSQLType()) {
        case Types.INTEGER:
            if (value == null || value instanceof NullValue)
                stream.write(NULL_INT);
            else
                stream.write(ConversionUtils.intToByteArray((Integer) value));
            break;
        case Types.LONGVARCHAR:
            if (value == null || value instanceof NullValue)
                writeString(stream, null, fieldSize(sfif));
            else
                writeString(stream, ((MemoType) value).getText(),
                        fieldSize(sfif));
            break;
        case Types.FLOAT:
            if (value == null || value instanceof NullValue)
                stream.write(NULL_FLOAT);
            else
                stream.write(ConversionUtils.floatToByteArray((Float) value));
            break;
        case Types.BIGINT:
            if (value == null || value instanceof NullValue)
                stream.write(NULL_LONG);
            else
                stream.write(ConversionUtils.longToByteArray((Long) value));
            break;
        case Types.DOUBLE:
            if (value == null || value instanceof NullValue)
                stream.write(NULL_DOUBLE);
            else
                stream.write(ConversionUtils.doubleToByteArray(
                        (Double) value));
            break;
        case Types.VARCHAR:
            if (value == null || value instanceof NullValue)
                writeString(stream, null, fieldSize(sfif));
            else
                writeString(stream, (String) value, fieldSize(sfif));
            break;
        case Types.TIMESTAMP:
            if (value == null || value instanceof NullValue)
                stream.write(NULL_LONG);
            else
                stream.write(ConversionUtils.dateToByteArray(((java.util.Date) value)));
            break;
        case Types.BOOLEAN:
            if (value == null || value instanceof NullValue)
                stream.write(NULL_BOOLEAN);
            else
                stream.write(ConversionUtils.booleanToByteArray(((Boolean) value)));
            break;
        default:
            throw new Exception(messages[0] + sfif.getSQLType());
        } // switch
    }
    
    /**
     * fitString pads the text with NUL chars to length, then copyOf trims or zero-pads the encoded
     * bytes to exactly length bytes; for "abc" at length 5 in a one-byte charset, that writes a,
     * b, c, 0, 0.
     */
    protected void writeString(OutputStream stream, String text,
            int length) throws Exception {
        if (text == null)
            stream.write(allocBuffer(length));
        else
            stream.write(Arrays.copyOf(fitString(text, length)
                    .getBytes(charset), length)); // the field size is in bytes
    }
    
    /**
     * Builds the whole record in memory so updateRecord can overwrite it with one write.
     */
    private byte[] serializeRecord(Object[] values) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        
        // record active mark
        stream.write(new byte[] {ACTIVE_MARK});
        
        for (int i = 0; i < fields.length; i++) {
            StoreFieldIF sfif = fields[i];
            Object value = values[i];

            writeField(stream, sfif, value);
        }
        
        return stream.toByteArray();
    }
    
    /**
     * Turns one field's bytes back into a value; string types ignore sentinels and rely on
     * stripNulls, so a stored empty string also reads back as null.
     */
    protected Object readField(StoreFieldIF sfif, byte[] bytes) throws Exception {
        switch (sfif.getSQLType()) {
        case Types.INTEGER:
            if (Arrays.equals(bytes, NULL_INT))
                return null;
            else
                return ConversionUtils.byteArrayToInteger(bytes);
        case Types.LONGVARCHAR:
            {
                String str = stripNulls(new String(bytes, charset));
                return str == null ? null : new MemoType(str);
            }
        case Types.VARCHAR:
            return stripNulls(new String(bytes, charset));
        case Types.FLOAT:
            if (Arrays.equals(bytes, NULL_FLOAT))
                return null;
            else
                return ConversionUtils.byteArrayToFloat(bytes);
        case Types.BIGINT:
            if (Arrays.equals(bytes, NULL_LONG))
                return null;
            else
                return ConversionUtils.byteArrayToLong(bytes);
        case Types.DOUBLE:
            if (Arrays.equals(bytes, NULL_DOUBLE))
                return null;
            else
                return ConversionUtils.byteArrayToDouble(bytes);
        case Types.TIMESTAMP:
            if (Arrays.equals(bytes, NULL_LONG))
                return null;
            else
                return new Date(ConversionUtils.byteArrayToLong(
                    bytes).longValue());
        case Types.BOOLEAN:
            if (Arrays.equals(bytes, NULL_BOOLEAN))
                return null;
            else
                return ConversionUtils.byteArrayToBoolean(bytes);
        default:
            throw new Exception(messages[1]);
        } // switch
    }   
    
    /**
     * Cuts text longer than size characters, otherwise pads it with NUL chars to exactly size
     * characters.
     */
    private String fitString(String str, int size) {
        StringBuffer sb = new StringBuffer(str);
        
        if (str != null && str.length() > size)
            return str.substring(0, size);
        
        // fill in the rest of chars with 0's
        sb.setLength(size);
        return sb.toString();
    }
    
    /**
     * Keeps the characters before the first NUL; a string starting with NUL, as null and empty
     * values are written, yields null.
     */
    private String stripNulls(String str) {
        int x = 0;
        
        StringBuffer sb = new StringBuffer(str);
        
        for (x = 0; x < sb.length() && sb.charAt(x) != 0; x++) {}
        
        if (x == 0)
            return null;
        
        sb.setLength(x);
        
        return sb.toString();
    }
    
    public int getRecordCount() {
        return recordCount;
    }
    
    /**
     * Starts sequential reading again from the first record of the file.
     */
    void reopenInput() throws Exception {
        if (input != null)
            input.close();
        
        input = new BufferedInputStream(new FileInputStream(fileName), bufferSize);
    }
    
    /**
     * Reads whole records from the sequential stream, skipping deleted ones, and returns null once
     * the stream reaches end of file.
     */
    public StoreRecordIF nextRecord() throws Exception {
        byte[] buffer = new byte[recordLength];
        int length = 0;
        boolean deleted = true;
        StoreRecordIF record = null;
        
        while (deleted && ((length = input.read(buffer)) != -1)) {
            record = parseRecord(buffer);
            deleted = record.isDeleted();
        }
            
        if (length == -1)
            return null;
        else
            return record;
    }
    
    /**
     * Walks mark bytes from the first record, counting live ones; for each sorted index it stops
     * on the matching live record and overwrites its mark. startLooking and currentRecord carry
     * over between indexes, so the scan never restarts, and numbering is that of the live records
     * before this pack.
     */
    private void markDeleted(Vector indexes) throws Exception {
        int startLooking = 0;
        int currentRecord = -1;
        
        for (int i = 0; i < indexes.size(); i++) {
            int index = ((Integer)indexes.get(i)).intValue();
            // An out-of-range index throws after earlier indexes in the list have already been
            // marked.
            if (index < 0 || index >= recordCount)
                throw new UnknownError(messages[14] + index);
            
            while (currentRecord < index) {
                try {
                    randomFile.seek((startLooking) * recordLength);
                }
                catch (IOException e) {
                    throw new UnknownError(messages[5]);
                }
 
                byte[] buf = new byte[1];
                
                if (randomFile.read(buf) == -1)
                    throw new UnknownError(messages[4]);
                
                startLooking++;
                
                if (buf[0] != DELETED_MARK)
                    currentRecord++;
           }
           
           // overwrite the mark of the record at its current position
           // with a DELETED_MARK
           randomFile.seek(((startLooking - 1) * recordLength));
           randomFile.write(new byte[] {DELETED_MARK});
        }
     }
    
    /**
     * Maps a logical index to a physical record by counting non-deleted marks. With marks live,
     * deleted, live and index 1, the scan reads records 0, 1 and 2, stops with startLooking 3 and
     * seeks to 2 * recordLength.
     */
    private void seekRecord(int index) throws Exception {
        if (index < 0 || index >= recordCount)
            throw new ArrayIndexOutOfBoundsException(messages[6] + index);
        
        int startLooking = 0;
        int currentRecord = -1;
        
        // Appended records are flushed so the scan can reach them in the file.
        flush();
        while (currentRecord < index) {
            try {
                randomFile.seek((startLooking) * recordLength);
            }
            catch (IOException e) {
                throw new UnknownError(messages[5]);
            }

            byte[] buf = new byte[1];
            
            if (randomFile.read(buf) == -1)
                throw new ArrayIndexOutOfBoundsException(messages[4]);
            
            startLooking++;
            
            if (buf[0] != DELETED_MARK)
                currentRecord++;
        }

        // put the file pointer at the beginning of the record,
        // so that a following write overwrites that record
        randomFile.seek(((startLooking - 1) * recordLength));        
    }

    /**
     * After seekRecord lands on a live record, the loop normally reads one record; deleted records
     * would be skipped, and null comes back at end of file.
     */
    public StoreRecordIF getRecord(int index) throws Exception {
        if (index < 0 || index >= recordCount)
            throw new ArrayIndexOutOfBoundsException(messages[6] + index);
        
        
        seekRecord(index);
        
        byte[] buffer = new byte[recordLength];
        int length = 0;
        boolean deleted = true;
        StoreRecordIF record = null;
        
        while (deleted && ((length = randomFile.read(buffer)) != -1)) {
            record = parseRecord(buffer);
            deleted = record.isDeleted();
        }
            
        if (length == -1)
            return null;
        else
            return record;
    }
    
    /**
     * A deleted record comes back with all values null and its deleted flag set; its field bytes
     * are not parsed.
     */
    private StoreRecordIF parseRecord(byte[] buffer) throws Exception {
        Object[] values = new Object[fields.length];
        InputStream stream = new ByteArrayInputStream(buffer);
        
        byte[] recordMark = new byte[1];
        byte[] bytes;
        
        stream.read(recordMark);
        
        // return record as deleted
        if (recordMark[0] == DELETED_MARK) {
            DefaultStoreRecord record = new DefaultStoreRecord(fields, values);
            record.setDeleted(true);
            return record;
        }
        
        for (int x = 0; x < fields.length; x++) {
            StoreFieldIF sfif = fields[x];
            
            bytes = new byte[fieldSize(sfif)];
            stream.read(bytes);
            
            values[x] = readField(sfif, bytes);
        }

        return new DefaultStoreRecord(fields, values);        
    }
    
    public void flush() throws Exception {
        output.flush();
    }
    
    /**
     * Flushes, copies the file, and reopens the copy in append mode so the copied records are
     * kept; the count is copied because the constructor starts it at zero, while queued removals
     * are not carried over.
     */
    public SwapFile cloneSwap(String newFileName) throws Exception {
        flush();
        FileUtils.copyFile(new File(fileName), new File(newFileName), bufferSize);
        SwapFile sf = new SwapFile(newFileName, this.fields, true); // open in append mode
        sf.setCharset(this.charset);
        sf.setBufferSize(this.bufferSize);
        sf.setMaxStringSize(this.maxStringSize);
        sf.recordCount = this.recordCount;
        return sf;
    }
    
    /**
     * Closes all three handles before removing the file from disk.
     */
    public void delete() throws Exception {
        // close streams
        if (input != null)
            input.close();
        if (output != null)
            output.close();
        if (randomFile != null)
            randomFile.close();
        
        new File(fileName).delete();
    }

    // Testing function
    public static void main(String[] args) throws Throwable {
        
        // Writes 1000 equal records and one all-null record, overwrites record 95, reads all 1001
        // sequentially, rereads the first after reopening, then fetches record 95 by index,
        // printing timings.
        try {
            long time1 = 0;
            
            ConversionUtils.byteArrayToDate(NULL_LONG);
            ConversionUtils.doubleToByteArray(new Double(Double.MIN_VALUE));
            
            // Testing class
                        
            StoreFieldIF[] sfifs = new StoreFieldIF[] {
                    new DefaultStoreField("", Types.INTEGER),
                    new DefaultStoreField("", Types.VARCHAR),
                    new DefaultStoreField("", Types.BIGINT),
                    new DefaultStoreField("", Types.FLOAT),
                    new DefaultStoreField("", Types.DOUBLE),
                    new DefaultStoreField("", Types.TIMESTAMP),

            };
            
            SwapFile file = new SwapFile(messages[8], sfifs, false);
            Vector in = new Vector();
            Vector out = new Vector();
            in.add(new Integer(12345));
            in.add(messages[13]);
            in.add(new Long(-111232255));
            in.add(new Float(5.789));
            in.add(new Double(-1234567890.7));
            in.add(new Date());
            
            out.add(new Integer(-5));
            out.add(messages[11]);
            out.add(new Long(232255));
            out.add(new Float(25.789));
            out.add(new Double(52345678.777));
            out.add(new Date());
            
            time1 = System.currentTimeMillis();

            for (int x = 0; x < 1000; x++)
                file.addRecord(in.toArray());

            // add null record
            file.addRecord(new Object[6]);
            // updateRecord runs before flush; seekRecord flushes, so the appended records are in
            // the file when it seeks.
            file.updateRecord(95, out.toArray());
            file.flush();
            
            System.out.println(messages[12] + (System.currentTimeMillis() - time1) + messages[7]);
            
            time1 = System.currentTimeMillis();
            StoreRecordIF record = null;
            
            for (int x = 0; x < 1001; x++) {
                record = file.nextRecord();
            }
                
            // After the sequential pass the stream is at end of file, so it is reopened to read
            // the first record again.
            file.reopenInput();
            
            record = file.nextRecord();
            System.out.println(messages[10] + (System.currentTimeMillis() - time1) + messages[7]);
            System.out.println(java.util.Arrays.asList(record.getObjects()));
            
            System.out.println(messages[9]);
            
            record = file.getRecord(95);
            System.out.println(java.util.Arrays.asList(record.getObjects()));
            
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Changes the encoding for later reads and writes; field widths stay in bytes, so records keep
     * the same length.
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }
    
    // allocate buffer for writing nulls
    protected byte[] allocBuffer(int length) {
        // Returns the shared array only for the default width; that array is only written out,
        // never filled, so it stays zero.
        if (length == maxStringSize)
            return buffer;
        else
            return new byte[length];
    }
    
    public void setBufferSize(int size) {
        bufferSize = size;
    }
    
    public void setMaxStringSize(int maxStringSize) {
        this.maxStringSize = maxStringSize;
        // Reallocates the shared null buffer so allocBuffer keeps returning an array of the new
        // maximum size.
        buffer = new byte[maxStringSize];
    }
    
    // reverses the XOR masking of the stored message strings
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 16;
                break;
            case 1:
                key = 7;
                break;
            case 2:
                key = 10;
                break;
            case 3:
                key = 87;
                break;
            default:
                key = 49;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    private static String[] messages = new String[] {
        decode("")
        ,
        decode("")
        ,
        decode("")
        ,
        decode("")
        ,
        decode("")
        ,
        decode("")
        ,
        decode("")
        ,
        decode("")
        ,
        decode("")
        ,
        decode("")
        ,
        decode("")
        ,
        decode("")
        ,
        decode("")
        ,
        decode("")
        ,
        decode("")
    };
}
