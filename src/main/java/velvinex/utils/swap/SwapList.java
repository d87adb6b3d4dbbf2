/*
 * Keeps rows, each an ArrayList, in memory until their number passes SwapManager.maxRecsInMemory.
 * It then moves them into a temporary swap file of the configured kind and stores every later row
 * there. Besides the List methods it offers a cursor (beforeFirst, hasNext, next) and a removal
 * that leaves gaps until pack. In swap mode, next always reads through readRecord, which tracks
 * the file's read position in readCount.
 */
package velvinex.utils.swap;

import com.syroZo.NullValue;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;

import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;

/** List of records (ArrayLists) kept in memory up to SwapManager.maxRecsInMemory, past that in a swap file */
public class SwapList extends AbstractList {
    private StoreFieldIF[] fields;
    /**
     * swapType is read once, at construction, so later changes to SwapManager.swapType do not
     * affect this list.
     */
    private int swapType=SwapManager.swapType;
    private ArrayList memoryList=new ArrayList();
    private SwapFile swapFile=null;
    /** index of the record next() gives */
    private int cursor=0;
    /** records read from the swap file since it was (re)opened */
    private int readCount=0;

    public SwapList(StoreFieldIF[] fields) {
        this.fields=fields;
    }

    public StoreFieldIF[] getFields() {return fields;}

    public int getSwapType() {return swapType;}

    public boolean add(Object record) {
        try {
            if (swapFile!=null) {
                swapFile.addRecord(((ArrayList)record).toArray());
                return true;
            }

            memoryList.add(record);

            // too many records in memory: move them all to a swap file
            if (swapType!=SwapManager.MEMORY_SWAP_TYPE && memoryList.size()>SwapManager.maxRecsInMemory) {
                String name=SwapManager.getTempFile("swap",".tmp");

                if (swapType==SwapManager.FIXED_SWAP_TYPE)
                    swapFile=new SwapFile(name,fields,false);
                else
                    swapFile=new SwapVarFile(name,fields,false);

                // Entries nulled by remove are not copied, so they are dropped and the indices of
                // later records close up.
                for (int x=0;x<memoryList.size();x++)
                    if (memoryList.get(x)!=null) swapFile.addRecord(((ArrayList)memoryList.get(x)).toArray());

                memoryList.clear();
            }
        } catch (Exception e) {
            // AbstractList methods cannot declare checked exceptions, so swap file errors are
            // rethrown as UnknownError carrying the message.
            throw new UnknownError(e.getMessage());
        }

        return true;
    }

    public Object get(int index) {
        if (swapFile==null) return memoryList.get(index);

        try {
            // A fixed swap file is read at the index after a flush; a variable one is read
            // sequentially through readRecord.
            if (swapType==SwapManager.FIXED_SWAP_TYPE) {
                swapFile.flush();
                return toRow(swapFile.getRecord(index));
            }

            return readRecord(index);
        } catch (Exception e) {
            throw new UnknownError(e.getMessage());
        }
    }

    public Object set(int index, Object record) {
        if (swapFile==null) return memoryList.set(index,record);

        try {
            swapFile.flush();
            swapFile.updateRecord(index,((ArrayList)record).toArray());
        } catch (Exception e) {
            throw new UnknownError(e.getMessage());
        }

        // In swap mode the replaced record is not returned.
        return null;
    }

    /** the record stays until pack() */
    public Object remove(int index) {
        // In memory the entry becomes null, so size and indices stay unchanged until pack; set
        // returns the removed record.
        if (swapFile==null) return memoryList.set(index,null);

        try {
            swapFile.removeRecord(index);
        } catch (Exception e) {
            throw new UnknownError(e.getMessage());
        }

        return null;
    }

    public void pack() {
        if (swapFile==null) {
            // Removes every null placeholder at once and shifts later records down.
            memoryList.removeAll(Collections.singleton(null));
            return;
        }

        flush();
        swapFile.pack();
    }

    public int size() {
        // In memory the count includes removed entries until pack.
        return swapFile==null?memoryList.size():swapFile.getRecordCount();
    }

    public void clear() {
        try {
            if (swapFile!=null) swapFile.delete();
        } catch (Exception e) {
            throw new UnknownError(e.getMessage());
        }

        // The list returns to memory mode, so later adds fill memoryList again.
        swapFile=null;
        memoryList.clear();
        cursor=0;
        readCount=0;
    }

    public void flush() {
        try {
            if (swapFile!=null) swapFile.flush();
        } catch (Exception e) {
            throw new UnknownError(e.getMessage());
        }
    }

    /** rewind */
    public void beforeFirst() {
        cursor=0;

        try {
            if (swapFile!=null) {
                swapFile.flush();
                swapFile.reopenInput();
                // Reopening the input and resetting readCount makes the next sequential read start
                // at the first record.
                readCount=0;
            }
        } catch (Exception e) {
            throw new UnknownError(e.getMessage());
        }
    }

    public boolean hasNext() {
        // skip records removed in memory
        while (swapFile==null && cursor<memoryList.size() && memoryList.get(cursor)==null) cursor++;

        return cursor<size();
    }

    public Object next() {
        // next relies on hasNext having moved the cursor past removed entries; in memory, calling
        // next without hasNext can return null.
        if (swapFile==null) return memoryList.get(cursor++);

        try {
            return readRecord(cursor++);
        } catch (Exception e) {
            throw new UnknownError(e.getMessage());
        }
    }

    /** reads the swap file sequentially up to the record index */
    private ArrayList readRecord(int index) throws Exception {
        StoreRecordIF record=null;

        swapFile.flush();

        // Going back means starting over. With readCount at 5, index 7 reads three more records,
        // while index 3 reopens the file and reads four.
        if (index<readCount) {
            swapFile.reopenInput();
            readCount=0;
        }

        while (readCount<=index) {
            record=swapFile.nextRecord();
            readCount++;
        }

        return toRow(record);
    }

    /** @return the record as a row, NullValue for null */
    public static ArrayList toRow(StoreRecordIF record) {
        ArrayList row=new ArrayList(record.getSize());

        for (int x=0;x<record.getSize();x++)
            row.add(record.getObject(x)==null?NullValue.getNullValue():record.getObject(x));

        return row;
    }
}
