/*
 * Sorts records that may not fit in memory. Rows read from a DataIF fill a buffer, which is sorted
 * with the comparator and written as a run into one of several temporary swap files. Repeated
 * passes merge one run from each file into new files until a single sorted run remains, and that
 * run is copied into a SwapList. The file arrays and the Vector arrays of run lengths are kept in
 * step, and every temporary file is deleted before execute returns normally.
 */
package velvinex.utils.sorting;

import com.syroZo.DataIF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.utils.swap.SwapData;
import velvinex.utils.swap.SwapFile;
import velvinex.utils.swap.SwapList;
import velvinex.utils.swap.SwapManager;
import velvinex.utils.swap.SwapVarFile;

/** External balanced merge sort over swap files */
public class BalancedMergeSort {
    /**
     * Sorts the records of data: runs of recordsBuffer records sorted in memory are
     * distributed over numberOfFiles swap files and merged until one run is left.
     *
     * @return SwapData with the sorted records
     */
    public static DataIF execute(DataIF data, StoreFieldIF[] fields, int recordsBuffer, int numberOfFiles, Comparator cmp) throws Exception {
        // files and runs are parallel: runs[i] holds the lengths of the runs in files[i], in the
        // order they were written.
        SwapFile[] files=createFiles(fields,numberOfFiles);
        Vector[] runs=createRuns(numberOfFiles);
        ArrayList buffer=new ArrayList();
        int runCount=0;

        // sorted runs, one file after the other
        data.beforeFirst();

        while (data.hasNext()) {
            buffer.add(data.next());

            // A full buffer becomes a run, and runs go round-robin: with 3 files, runs 0, 3, 6 and
            // 9 land in file 0 and runs 1, 4 and 7 in file 1.
            if (buffer.size()==recordsBuffer) {
                writeRun(buffer,files[runCount%numberOfFiles],runs[runCount%numberOfFiles],cmp);
                runCount++;
            }
        }

        // The last partial buffer also becomes a run; with no input, runCount stays 0 and the
        // merge loop is skipped.
        if (buffer.size()>0) {
            writeRun(buffer,files[runCount%numberOfFiles],runs[runCount%numberOfFiles],cmp);
            runCount++;
        }

        // merge one run of each file into the next output file until one run is left
        while (runCount>1) {
            SwapFile[] outFiles=createFiles(fields,numberOfFiles);
            Vector[] outRuns=createRuns(numberOfFiles);

            flushFiles(files);
            runCount=0;

            // the first file has the most runs
            while (runs[0].size()>0) {
                mergeRuns(files,runs,outFiles[runCount%numberOfFiles],outRuns[runCount%numberOfFiles],cmp);
                runCount++;
            }

            // The input files are deleted once all their runs are merged, and the output files
            // become the next input.
            deleteFiles(files);
            files=outFiles;
            runs=outRuns;
        }

        flushFiles(files);

        SwapList list=new SwapList(fields);
        ArrayList record;

        // When the merge loop ends only one run is left, and round-robin always places it in file
        // 0.
        while ((record=nextRow(files[0]))!=null)
            list.add(record);

        deleteFiles(files);

        return new SwapData(list);
    }

    private static SwapFile[] createFiles(StoreFieldIF[] fields, int numberOfFiles) throws Exception {
        SwapFile[] files=new SwapFile[numberOfFiles];

        for (int x=0;x<numberOfFiles;x++)
            files[x]=new SwapVarFile(SwapManager.getTempFile("sort",".tmp"),fields,false);

        return files;
    }

    private static Vector[] createRuns(int numberOfFiles) {
        Vector[] runs=new Vector[numberOfFiles];

        for (int x=0;x<numberOfFiles;x++)
            runs[x]=new Vector();

        return runs;
    }

    private static void writeRun(ArrayList buffer, SwapFile file, Vector runs, Comparator cmp) throws Exception {
        Collections.sort(buffer,cmp);

        for (int x=0;x<buffer.size();x++)
            file.addRecord(((ArrayList)buffer.get(x)).toArray());

        runs.add(new Integer(buffer.size()));
        buffer.clear();
    }

    /** merges the next run of each file into one run of out */
    private static void mergeRuns(SwapFile[] files, Vector[] runs, SwapFile out, Vector outRuns, Comparator cmp) throws Exception {
        // heads holds the current record of each run; it is null for a file with no run left or a
        // run that is used up.
        ArrayList[] heads=new ArrayList[files.length];
        int[] left=new int[files.length];
        int length=0;

        for (int x=0;x<files.length;x++) {
            if (runs[x].size()>0) {
                left[x]=((Integer)runs[x].remove(0)).intValue();
                length+=left[x];
                heads[x]=nextRow(files[x]);
            }
        }

        for (int y=0;y<length;y++) {
            int min=-1;

            for (int x=0;x<files.length;x++)
                if (heads[x]!=null && (min==-1 || cmp.compare(heads[x],heads[min])<0)) min=x;

            out.addRecord(heads[min].toArray());
            // The next record is read only while the run still has records, so the following run
            // in the same file is not touched.
            heads[min]=--left[min]>0?nextRow(files[min]):null;
        }

        outRuns.add(new Integer(length));
    }

    /** @return the next record of the file as a row, NullValue for null; null at the end */
    private static ArrayList nextRow(SwapFile file) throws Exception {
        StoreRecordIF record=file.nextRecord();

        return record==null?null:SwapList.toRow(record);
    }

    private static void flushFiles(SwapFile[] files) throws Exception {
        for (int x=0;x<files.length;x++)
            files[x].flush();
    }

    private static void deleteFiles(SwapFile[] files) throws Exception {
        for (int x=0;x<files.length;x++)
            files[x].delete();
    }
}
