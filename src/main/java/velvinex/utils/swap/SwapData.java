/*
 * Wraps a SwapList held in the inherited dataList and passes cursor moves, removal, packing and
 * flushing straight to it. next returns each record with its nulls replaced by the shared
 * NullValue. sort hands the records to BalancedMergeSort, sized by SwapManager's static settings,
 * and then empties this set. Updates and positioned reading are reported as supported only for the
 * fixed swap type.
 */
package velvinex.utils.swap;

import com.syroZo.DataIF;
import com.syroZo.MemoryData;
import com.syroZo.NullValue;

import java.util.ArrayList;
import java.util.Comparator;

import velvinex.utils.sorting.BalancedMergeSort;

public class SwapData extends MemoryData {
    public SwapData(SwapList listData) {
        super(listData);
    }
    
    /** rewind */
    public void beforeFirst() {((SwapList)dataList).beforeFirst();}
    
    public boolean hasNext() {return ((SwapList)dataList).hasNext();}
    
    /** @return the next record, with null values replaced by NullValue */
    public ArrayList next() {
        // The SwapList must hand back an ArrayList; the same list is changed in place and
        // returned.
        ArrayList record=(ArrayList)((SwapList)dataList).next();

        for(int x=0;x<record.size();x++)
            if(record.get(x)==null) record.set(x, NullValue.getNullValue());
            
        return record;
    }
    
    public void remove(int index) {((SwapList)dataList).remove(index);}
    
    public void pack() {((SwapList)dataList).pack();}
    
    /**
     * Sorts the records into a new data set and clears this one.
     *
     * @param cmp Comparator
     * @return DataIF
     * @throws Exception
     */
    public DataIF sort(Comparator cmp) throws Exception {
        // The buffer size and file count are read from SwapManager's static fields when sort is
        // called, so changing them affects later sorts.
        DataIF dataif = BalancedMergeSort.execute(this,((SwapList)dataList).getFields(), SwapManager.sortRecordsBuffer,SwapManager.sortNumberOfFiles,cmp);

        // After sorting this set is cleared, so callers must use the returned data set.
        this.clear();

        return dataif;
    }
    
    /**
     * Returns this same object, not a copy, so changes made through either reference affect both.
     */
    public DataIF cloneData() {return this;}

    public void flush() {((SwapList)dataList).flush();}
    
    public boolean isMemoryOnly() {return false;}
    
    public boolean supportsUpdates() {return ((SwapList)dataList).getSwapType()==SwapManager.FIXED_SWAP_TYPE;}

    public boolean supportsPositioningReading() {return ((SwapList)dataList).getSwapType()==SwapManager.FIXED_SWAP_TYPE;}
}
