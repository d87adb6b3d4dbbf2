/*
 * Keeps records in a swap file where VARCHAR and LONGVARCHAR values are written as charset bytes
 * followed by a one-byte terminator. Other field types take a fixed fieldSize bytes and are
 * decoded by readField. The constructor opens a buffered writer and a separate buffered reader on
 * the same file. Records are added through output and read from the start through input, so
 * buffered writes must be flushed before they can be read back. Records cannot be updated or
 * removed, and cloneSwap copies the flushed file into a new appendable instance.
 */
package velvinex.utils.swap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import velvinex.database.DefaultStoreField;
import velvinex.database.DefaultStoreRecord;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.types.MemoType;
import velvinex.utils.FileUtils;

/** Swap file with variable length string fields, each ended by a terminator byte; other fields have a fixed size */
public class SwapVarFile extends SwapFile {
    /**
     * String values must not contain this byte, because nextRecord ends a string field at its
     * first occurrence.
     */
    private static final byte fieldTerminator[]={3};
    private static String[] messages2=new String[]{
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };

    /** Reverses the XOR masking of a message table entry */
    private static String decode(String masked) {
        char[] chars=masked.toCharArray();

        for (int x=0;x<chars.length;x++) {
            int mask;

            // The mask repeats every five characters, so characters 0 and 5 share a key; applying
            // the same XOR twice returns the input.
            switch (x%5) {
                case 0: mask=99; break;
                case 1: mask=30; break;
                case 2: mask=11; break;
                case 3: mask=115; break;
                default: mask=12; break;
            }
            chars[x]=(char)(chars[x]^mask);
        }

        return new String(chars).intern();
    }

    public SwapVarFile(String filename, StoreFieldIF[] fields, boolean append) throws Exception {
        this.fileName=filename;
        this.fields=fields;
        // The output stream is opened first, which creates the file so the FileInputStream below
        // finds it; with append false an existing file is truncated.
        this.output=new BufferedOutputStream(new FileOutputStream(filename,append),bufferSize);
        // Reading starts at byte 0, independent of where output is writing.
        this.input=new BufferedInputStream(new FileInputStream(filename),bufferSize);
    }
    
    protected void writeRecord(Object[] record) throws Exception {
        StoreFieldIF field;
        Object value;

        // The record needs at least fields.length values, written in field order with no separator
        // between fixed-size fields.
        for (int x=0;x<fields.length;x++) {
            field=this.fields[x];
            value=record[x];
            writeField(output,field,value);
        }
    }

    protected void writeString(OutputStream out, String value,int size) throws Exception {
        // A null writes only the terminator, so null and "" both read back as null.
        if (value!=null) {
            out.write(value.getBytes(charset));
        }
        
        out.write(fieldTerminator);
    }
    
    public StoreRecordIF nextRecord() throws Exception {        
        Object[] recdata=new Object[this.fields.length];
        byte[] bvalue;

        for (int x=0;x<this.fields.length;x++) {
            if (this.fields[x].getSQLType()==Types.VARCHAR ||
                this.fields[x].getSQLType()==Types.LONGVARCHAR) {
                ByteArrayOutputStream bos=new ByteArrayOutputStream();

                // The buffer is one byte long, so the loop consumes the string a byte at a time
                // until it meets the terminator.
                bvalue=new byte[fieldTerminator.length];

                while(true) {
                    // Reaching end of stream mid-record drops the partial record and returns null.
                    if (this.input.read(bvalue)==-1) return null; 
                    
                    //verify if end of field
                    if (Arrays.equals(bvalue,fieldTerminator)) break;
                    
                    bos.write(bvalue);
                }
                // an empty value is read back as null
                recdata[x]=bos.size()==0?null:new String(bos.toByteArray(),charset);
                // a LONGVARCHAR is read back as MemoType, as SwapFile.readField gives it
                if (recdata[x]!=null && this.fields[x].getSQLType()==Types.LONGVARCHAR) recdata[x]=new MemoType((String)recdata[x]);
            } else {
                bvalue=new byte[fieldSize(this.fields[x])];
        
                if (this.input.read(bvalue)==-1) return null; 

                recdata[x]=readField(this.fields[x],bvalue);
            }
        }

        return new DefaultStoreRecord(fields, recdata);
    }

    public SwapFile cloneSwap(String newFile) throws Exception {
        // Flushing first puts buffered records into the file before it is copied.
        flush();
        FileUtils.copyFile(new File(this.fileName),new File(newFile),bufferSize);
        
        // The append flag keeps the copied bytes, so new records go after them.
        SwapFile clone=new SwapVarFile(newFile,this.fields,true);
        clone.setCharset(charset);
        // The count is carried over because the copy already holds those records.
        clone.recordCount=recordCount;

        return clone;
    }

    public void updateRecord(int index, Object[] record) throws Exception {
        // Variable-length records are never rewritten in place; both this and removeRecord always
        // throw.
        throw new Exception(SwapVarFile.messages2[6]);
    }

    public void removeRecord(int index) throws Exception {
        throw new Exception(SwapVarFile.messages2[5]);
    }
    
    public static void main(String[] args) throws Throwable {
        try {
            SwapFile sf=new SwapVarFile(args[0],new StoreFieldIF[] { new DefaultStoreField("",Types.INTEGER),new DefaultStoreField("",Types.VARCHAR),new DefaultStoreField("",Types.BIGINT),new DefaultStoreField("",Types.FLOAT),new DefaultStoreField("",Types.DOUBLE),new DefaultStoreField("",Types.TIMESTAMP)},false);
            Vector rec=new Vector();rec.add(new Integer(12345)); rec.add(messages2[4]); rec.add(new Long(-111232255)); rec.add(new Float(5.789)); rec.add(new Double(-1234567890.7)); rec.add(new Date());
            Vector nullRec=new Vector();nullRec.add(null); nullRec.add(null); nullRec.add(null); nullRec.add(null); nullRec.add(null); nullRec.add(null);
            long sti=0;
            long stf=0;

            //
            // create a file
            //
            sti=System.currentTimeMillis();

            // 500 passes write 1000 records, with full records at even positions and all-null
            // records at odd ones.
            for (int x=0;x<500;x++) {
                sf.addRecord(rec.toArray());
                sf.addRecord(nullRec.toArray());
            }
    
            // Without this flush, the reads below could miss records still held in the output
            // buffer.
            sf.flush();
            System.out.println(messages2[2]+(System.currentTimeMillis()-sti)+messages2[1]);

            //
            // read the file
            //
            sti=System.currentTimeMillis();
            StoreRecordIF srif=null;
            
            // Reading 499 records stops at position 498, which is even, so srif holds a full
            // record rather than the null one.
            for (int x=0; x<499;x++)  {
                srif=sf.nextRecord();
            }

            stf=System.currentTimeMillis();
            System.out.println(SwapVarFile.messages2[0]+(stf-sti)+messages2[1]);
            System.out.println(java.util.Arrays.asList(srif.getObjects()));
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
