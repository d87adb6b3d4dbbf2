package velvinex.database;

import com.syroZo.DataIF;

import java.util.ArrayList;
import java.util.Comparator;

import velvinex.utils.sorting.BalancedMergeSort;
import velvinex.utils.swap.SwapManager;

/**
 * Klasse zur Anbindung der StoreTable-Klassen als <code>DataIF</code>.
 */
public class DefaultStoreData implements DataIF
{
   protected StoreTableIF storeTable = null;
   protected StoreTableReaderIF reader = null;
   /**
    * Aktuelle Zeile fuer <code>next()</code>
    */
   private StoreRecordIF currentRecord = null;
   /**
    * Cache fuer <code>getFields()</code>
    */
   private StoreFieldIF[] fields = null;
   /**
    * Fehlermeldungen.
    */
   private static String[] messages = new String[]
   {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
   };


   /**
    * Neue DefaultStoreData anhand der StoreTable.
    * @param storeTable
    */
   public DefaultStoreData(StoreTableIF storeTable)
   {
      this.storeTable = storeTable;
   }


   /**
    * Versetzt den internen Cursor auf den ersten Datensatz.
    */
   public void beforeFirst()
   {
      try
      {
         // Alten Reader schliessen und neuen holen.
         if (reader != null)
            reader.close();

         reader = storeTable.getReader();

         // Informationen bereithalten und cachen.
         if (fields == null)
            fields = reader.getFields();
      }
      catch (StoreException se)
      {
         throw new UnknownError(messages[3] + se.getMessage());
      }
   }



   /**
    * Liefert den naechsten Datensatz als ArrayList.
    * @return ArrayList
    */
   public ArrayList next()
   {
      try
      {
         return DefaultSQLTableAdapter.getSQLTableRecord(currentRecord).
                getArrayListRow();
      }
      catch (Exception e)
      {
         throw new UnknownError(messages[1] + e.getMessage());
      }
   }


   /**
    * Gibt an, ob es noch weitere nicht besuchte Datensaetze nach dem Cursor gibt.
    * @return boolean true, wenn ein weiterer Datensatz gelesen wurde.
    */
   public boolean hasNext()
   {
      try
      {
         if (reader == null)
            return false;

         currentRecord = reader.nextRecord();

         // Kein weiterer Datensatz: Reader schliessen.
         if (currentRecord != null)
            return true;
         else
         {
            reader.close();
            reader = null;
            return false;
         }
      }
      catch (StoreException se)
      {
         throw new UnknownError(messages[7] + se.getMessage());
      }
   }


   /**
    * Den Wert eines Datensatzes lesen.
    * @param iRow Row
    * @return ArrayList Wert eines Datensatzes.
    */
   public ArrayList get(int iRow)
   {
      // Wird nicht unterstuetzt.
      throw new UnsupportedOperationException(messages[4]);
   }


   /**
    * Datensatz hinzufuegen; wird ignoriert.
    * @param arrList
    */
   public void add(ArrayList arrList)
   {
   }


   /**
    * Ueberschreibt/setzt den Wert eines Datensatzes.
    * @param iRow Row
    * @param arrList ArrayList mit dem neuen Wert.
    */
   public void set(int iRow, ArrayList arrList)
   {
      throw new UnsupportedOperationException(messages[5]);
   }


   /**
    * Entfernt einen Datensatz.
    * @param iRow Row
    */
   public void remove(int iRow)
   {
      throw new UnsupportedOperationException(messages[0]);
   }


   /**
    * Leere Datensaetze entfernen.
    */
   public void pack()
   {
      throw new UnsupportedOperationException(messages[2]);
   }


   /**
    * Liefert die Felder des Readers (gecacht).
    * @return StoreFieldIF[] Felder der StoreTable.
    * @throws StoreException
    */
   protected StoreFieldIF[] getFields() throws StoreException
   {
      if (fields != null)
         return fields;
      else
      {
         if (reader == null)
            beforeFirst();

         return fields;
      }
   }


   /**
    * Sortiert dieses Data-Objekt mit dem uebergebenen Comparator.
    *
    * @throws Exception
    * @return DataIF Sortiertes Data-Objekt (muss nicht das gleiche wie "this" sein).
    */
   public DataIF sort(Comparator cmp) throws Exception
   {
      return BalancedMergeSort.execute(this, getFields(),
                                       SwapManager.sortRecordsBuffer,
                                       SwapManager.sortNumberOfFiles,
                                       cmp);
   }


   /**
    * Liefert die Anzahl der Datensaetze.
    * @return Anzahl der Datensaetze.
    */
   public int size()
   {
      int size = 0;

      // reader evtl. positionieren.
      this.beforeFirst();

      while (this.hasNext())
      {
         this.next();
         size++;
      }

      return size;
   }


   /**
    * Klont das komplette DataIF-Objekt.
    * @return DataIF geklontes <code>DataIF</code>-Objekt.
    */
   public DataIF cloneData()
   {
      throw new UnsupportedOperationException(messages[6]);
   }


   /**
    * Tut nichts.
    */
   public void flush()
   {
   }


   /**
    * Beim Freigeben wird der Reader geschlossen.
    * @throws Throwable
    */
   protected void finalize() throws Throwable
   {
      try
      {
         if (reader != null)
            reader.close();
      }
      finally
      {
         super.finalize();
      }
   }


   /**
    * Tut nichts.
    */
   public void clear()
   {
   }


   /**
    * Gibt an, ob Updates unterstützt werden.
    *
    * @return true wenn Updates unterstützt werden.
    */
   public boolean supportsUpdates()
   {
      return false;
   }


   /**
    * Gibt an, ob die Datenhaltung einen Positionierten Lesezugriff unterstützt.
    *
    * @return true wenn Positionierter Lesezugriff unterstützt wird.
    */
   public boolean supportsPositioningReading()
   {
      return false;
   }


   /**
    * Gibt an, ob nur im Hauptspeicher gearbeitet wird.
    *
    * @return true wenn nur ein RAM basiertes Speichermedium benutzt wird.
    */
   public boolean isMemoryOnly()
   {
      return false;
   }


   /**
    * Entschluesselt eine verschluesselt abgelegte Zeichenkette (XOR).
    */
   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();

      for (int i = 0; i < chars.length; i++)
      {
         int key;

         switch (i % 5)
         {
            case 0:
               key = 12;
               break;
            case 1:
               key = 64;
               break;
            case 2:
               key = 123;
               break;
            case 3:
               key = 65;
               break;
            default:
               key = 113;
               break;
         }

         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }
}
