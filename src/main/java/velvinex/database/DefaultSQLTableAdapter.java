package velvinex.database;

import com.syroZo.Column;
import com.syroZo.Columns;
import com.syroZo.NullValue;
import com.syroZo.Record;
import com.syroZo.SQLTable;

import java.sql.Types;

import velvinex.database.types.MemoType;

/**
 * Adapter, der StoreTable aus der Velvinex API
 * mit SQLTable aus der SyroZo verknuepft.
 */
public class DefaultSQLTableAdapter implements SQLTableAdapterIF
{
   static Class booleanColumnClass = Boolean.class;
   static Class longVarcharColumnClass = MemoType.class;
   

   /**
    * Klassennamen fuer die Spaltenklassen von <code>BOOLEAN</code>- und <code>LONGVARCHAR</code>-Spalten.
    */
   private static String[] columnClassNames = new String[]{decode(""), decode("")};


   /**
    * Wandelt ein Column Objekt aus der SyroZo in ein StoreFieldIF um.
    * Zusaetzlich muss noch die Laenge und die Anzahl der Deimalstellen gesetzt werden.
    * @param column Column-Objekt
    * @return StoreFieldIF-Objekt
    */
   public static StoreFieldIF convertColumn2Field(Column column)
   {
      DefaultStoreField field = new DefaultStoreField(column.getName(), column.getSQLType());
      field.setLength(column.getLength());
      field.setDecimalCount(column.getDecimalCount());
      return field;
   }


   /**
    * Wandelt ein StoreFieldIF Objekt in ein Column um.
    * @param sfif StoreFieldIF-Objekt
    * @return Column-Objekt
    */
   public static Column convertField2Column(StoreFieldIF sfif)
   {
      Column column = new Column(sfif.getName());

      // BOOLEAN und LONGVARCHAR erhalten eine eigene Spaltenklasse
      if (sfif.getSQLType() == Types.BOOLEAN)
      {
         column.setKind(11);
         column.setColumnClass(booleanColumnClass != null ? booleanColumnClass : (booleanColumnClass = loadClass(columnClassNames[0])));
      }
      else if (sfif.getSQLType() == Types.LONGVARCHAR)
      {
         column.setKind(11);
         column.setColumnClass(longVarcharColumnClass != null ? longVarcharColumnClass : (longVarcharColumnClass = loadClass(columnClassNames[1])));
      }
      else
      {
         // Column kind aus dem SQL Typ herleiten!
         column.setKind(Column.getKindFromSQLType(sfif.getSQLType()));
      }

      // Laenge und Deimalstellen
      column.setLength(sfif.getLength());
      column.setDecimalCount(sfif.getDecimalCount());

      return column;
   }


   /**
    * Wandelt ein Columns-Objekt in ein StoreFieldIF[] Array um.
    * @param columns Columns-Objekt
    * @return StoreFieldLF[] Array mit den gleichen Spalten.
    */
   public static StoreFieldIF[] convertColumns2Fields(Columns columns)
   {
      StoreFieldIF[] sfif = new StoreFieldIF[columns.size()];

      for (int i = 0; i < columns.size(); i++)
         sfif[i] = convertColumn2Field(columns.get(i));

      return sfif;
   }


   /**
    * Wandelt ein StoreFieldIF Array in ein Columns Objekt um.
    * @param stf StoreFieldIF Array mit den Spalten.
    * @return Columns Objekt mit den Spalten
    * @throws Exception
    */
   public static Columns convertFields2Columns(StoreFieldIF[] stf) throws Exception
   {
      Columns columns = new Columns();

      for (int i = 0; i < stf.length; i++)
         columns.add(convertField2Column(stf[i]));

      return columns;
   }


   /**
    * Erzeugt ein Object-Array mit den Daten und konvertiert sie entsprechend des Typs.
    * Fuer diese Implementation werden Object[] Arrays gleichen Typs ausgegeben.
    * @param objects
    * @param sfs
    * @param toSQL Gibt an, ob in Richtung Velvinex API -> SyroZo konvertiert
    * wird (true) oder in die andere Richtung (false).
    * @return Object-Array mit den konvertierten Daten.
    * @throws Exception Es trat ein Fehler bei der Konvertierung auf.
    */
   public static Object[] convertObjects(Object[] objects, StoreFieldIF[] sfs, boolean toSQL) throws Exception
   {
      Object[] converted = new Object[objects.length];

      for (int i = 0; i < objects.length; i++)
         converted[i] = convertObject(objects[i], sfs[i], toSQL);

      return converted;
   }


   /**
    * Erzeugt aus einem StoreTable eine SQLTable mit allen Datensaetzen.
    *
    * @param table StoreTable mit den Daten.
    * @return SQLTable mit allen Datensaetzen.
    * @throws Exception
    */
   public static SQLTable getSQLTable(StoreTableIF table) throws Exception
   {
      StoreTableReaderIF reader = table.getReader();
      StoreFieldIF[] sfs = reader.getFields();
      Columns columns = convertFields2Columns(sfs);
      StoreRecordIF record = null;

      // Die Tabelle initialisieren
      SQLTable sqlTable = new SQLTable(columns);

      // Datensaetze
      try
      {
         while ((record = reader.nextRecord()) != null)
            sqlTable.insert(columns, convertObjects(record.getObjects(), sfs, true));
      }
      finally
      {
         reader.close();
      }

      return sqlTable;
   }


   /**
    * Erzeugt aus einem StoreTable eine SQLTable mit allen Datensaetzen.
    * @param table StoreTable mit den Daten.
    * @param recordCount Wert, der an den SQLTable-Konstruktor uebergeben wird.
    * @return SQLTable mit allen Datensaetzen.
    * @throws Exception
    */
   public static SQLTable getSQLTable(StoreTableIF table, int recordCount) throws Exception
   {
      StoreTableReaderIF reader = table.getReader();
      StoreFieldIF[] sfs = reader.getFields() ;
      Columns columns = convertFields2Columns(sfs);
      StoreRecordIF record = null;

      // Die Tabelle initialisieren
      SQLTable sqlTable = new SQLTable(columns, recordCount);

      // Datensaetze
      try
      {
         while ((record = reader.nextRecord()) != null)
            sqlTable.insert(columns, convertObjects(record.getObjects(), sfs, true));
      }
      finally
      {
         reader.close();
      }

      return sqlTable;
   }


   /**
    * Hilfsmethode, um die Daten von der StoreTable in die SQLTable zu schaufeln.
    * @param table
    * @param reader
    * @param sfs
    * @throws Exception
    */
   public static void pumpSQLTable(SQLTable table,
                                   StoreTableReaderIF reader,
                                   StoreFieldIF[] sfs)
                                   throws Exception
   {
      // Datensaetze
      StoreRecordIF record = null;

      while ((record = reader.nextRecord()) != null)
         table.insert(convertObjects(record.getObjects(), sfs, true));
   }


   /**
    * Speichert die <code>SQLTable</code> in der <code>StoreTable</code>.
    * @param table SQLTable-Objekt mit den Daten.
    * @throws Exception
    */
   public static void saveSQLTable(SQLTable table, StoreTableIF stif) throws Exception
   {
      StoreTableWriterIF writer = stif.getWriter(convertColumns2Fields(table.getColumns()));

      try
      {
         table.beforeFirst();

         while (table.hasNext())
         {
            // Aktuellen Datensatz holen.
            Record record = table.next();
            // Gleich wieder weggeben.
            writer.insertRecords(new StoreRecordIF[]
                                 {getStoreRecord(-1, record)});
         }
      }
      finally
      {
         writer.close();
      }
   }


   /**
    * Fuegt recordCount untere Datensaetze an eine StoreTable an.
    * @param recordCount
    * @throws Exception
    */
   public static void appendStoreTable(SQLTable table, StoreTableIF stif, int recordCount) throws Exception
   {
      StoreRecordIF[] record = new StoreRecordIF[recordCount];
      StoreTableWriterIF writer = stif.getWriter(null);
      int end = table.getRowCount();
      int start = table.getRowCount()-recordCount;

      try
      {
         for (int i = start; i < end; i++)
            record[i-start] = getStoreRecord(-1, table.getRecord(i));

         // Bulk-Insert
         writer.insertRecords(record);
      }
      finally
      {
         writer.close();
      }
   }


   /**
    * Aktuellen StoreRecord aus internen Record erzeugen.
    * @param id ID, die der <code>StoreRecord</code> erhaelt.
    * @param record
    * @return StoreRecordIF Objekt mit dem StoreRecord
    * @throws Exception
    */
   public static StoreRecordIF getStoreRecord(int id, Record record) throws Exception
   {
      StoreFieldIF[] sfs = convertColumns2Fields(record.getRecordColumns());
      DefaultStoreRecord curRec = new DefaultStoreRecord(sfs, convertObjects(record.getRecordObjects(), sfs, false));
      curRec.setID(id);

      return curRec;
   }


   /**
    * Wandelt einen StoreRecord in einen Record um.
    *
    * @return Record-Objekt mit den Daten des StoreRecords.
    * @throws Exception
    */
   public static Record getSQLTableRecord(StoreRecordIF record) throws Exception
   {
      Columns columns = convertFields2Columns(record.getFields());
      Object[] objects = convertObjects(record.getObjects(), record.getFields(), true);

      return new Record(columns, objects);
   }


   private static Object convertObject(Object sObject, StoreFieldIF field, boolean toSQL) throws Exception
   {
      // Velvinex API -> SyroZo
      if (toSQL)
      {
         return (sObject == null) ? NullValue.getNullValue() : sObject;
      }
      else
      {
         // SyroZo -> Velvinex API
         return (sObject instanceof NullValue) ? null : sObject;
      }
   }


   /**
    * Helfer fuer die Umwandlung von Klassennamen in Klassen.
    * @param name der Klasse
    * @return class Klasse
    */
   static Class loadClass(String name)
   {
      try
      {
         return Class.forName(name);
      }
      catch (ClassNotFoundException cnfe)
      {
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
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
               key = 10;
               break;
            case 1:
               key = 52;
               break;
            case 2:
               key = 21;
               break;
            case 3:
               key = 106;
               break;
            default:
               key = 90;
               break;
         }

         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }
}
