/*
 * Bridges dBase table files, read and written through xBaseJ, and the generic store layer. It
 * translates xBaseJ field definitions into SQL-typed store fields and back, turns the raw strings
 * held in records into Java values, and formats Java values into strings for writing. The readers
 * and writers it hands out use these helpers and reach the file path, encoding, lock setting and
 * pad character through the table and its schema. The date format and decimal symbols are static
 * and shared by every table, so dates are always eight-digit year-month-day text and decimals
 * always use a point.
 */
package velvinex.jdbc.dbf.store;

import static java.sql.Types.BIGINT;
import static java.sql.Types.BOOLEAN;
import static java.sql.Types.DOUBLE;
import static java.sql.Types.FLOAT;
import static java.sql.Types.INTEGER;
import static java.sql.Types.LONGVARCHAR;
import static java.sql.Types.TIMESTAMP;
import static java.sql.Types.VARCHAR;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import velvinex.database.DefaultStoreField;
import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreTableIF;
import velvinex.database.StoreTableReaderIF;
import velvinex.database.StoreTableWriterIF;
import velvinex.database.types.MemoType;
import velvinex.utils.StringUtils;

import org.xBaseJ.fields.CharField;
import org.xBaseJ.fields.DateField;
import org.xBaseJ.fields.Field;
import org.xBaseJ.fields.FloatField;
import org.xBaseJ.fields.LogicalField;
import org.xBaseJ.fields.MemoField;
import org.xBaseJ.fields.NumField;
import org.xBaseJ.xBaseJException;

public class DBFTable implements StoreTableIF {
  String tableName;
  String filePath;
  DBFSchema schema;
  private static SimpleDateFormat dateFormat;
  private static DecimalFormatSymbols decimalSymbols;
  private static String messages[];

  static {
    // Index 2 is the date pattern; indexes 1 and 0 wrap the file path in the error that create
    // raises.
    messages = (new String[] {
        " already exists",
        "Cannot create the table: file ",
        "yyyyMMdd"
    });
    dateFormat = new SimpleDateFormat(messages[2]);
    decimalSymbols = new DecimalFormatSymbols();
    // Fixing the separator keeps the output independent of the default locale, which matters
    // because getJDBCObject parses numbers back with the Double and Float constructors, and they
    // accept only a point.
    decimalSymbols.setDecimalSeparator('.');
  }

  /**
   * Widest whole-number column, in digits, that is still typed INTEGER; fromXBaseField types wider
   * columns as BIGINT.
   */
  private static final int MAX_NUMERIC_LENGTH = 10;
  private static final int DEFAULT_INTEGER_LENGTH = 6;
  private static final int DEFAULT_CHAR_LENGTH = 12;
  private static final int DEFAULT_NUMERIC_LENGTH = 10;
  private static final int DEFAULT_DECIMAL_COUNT = 2;
  private static final int DEFAULT_FLOAT_LENGTH = 8;
  private static final int DEFAULT_TEXT_LENGTH = 20;

  DBFTable(String tableName, DBFSchema schema) {
    filePath = schema.directory + tableName;
    this.tableName = tableName;
    this.schema = schema;
  }

  /**
   * Derives the SQL type from the xBase type letter and, for numeric columns, from the width and
   * decimals. Memo columns get no length or decimal count.
   */
  static StoreFieldIF fromXBaseField(Field field) throws xBaseJException {
    DefaultStoreField storeField = new DefaultStoreField(field.getName());

    switch (field.getType()) {

      case 'N':
        // For example, N width 8 with 2 decimals gives DOUBLE, N width 12 with 0 decimals gives
        // BIGINT, and N width 8 with 0 decimals gives INTEGER.
        if (field.getDecimalPositionCount() > 0) {
          storeField.setSqlType(DOUBLE);
        } else if (field.getLength() > MAX_NUMERIC_LENGTH) {
          storeField.setSqlType(BIGINT);
        } else {
          storeField.setSqlType(INTEGER);
        }

        storeField.setLength(field.getLength());
        storeField.setDecimalCount(field.getDecimalPositionCount());
        break;

      case 'F':
        storeField.setSqlType(DOUBLE);
        storeField.setLength(field.getLength());
        storeField.setDecimalCount(field.getDecimalPositionCount());
        break;

      case 'M':
        storeField.setSqlType(LONGVARCHAR);
        break;

      case 'L':
        storeField.setSqlType(BOOLEAN);
        storeField.setLength(field.getLength());
        storeField.setDecimalCount(field.getDecimalPositionCount());
        break;

      case 'D':
        storeField.setSqlType(TIMESTAMP);
        storeField.setLength(field.getLength());
        storeField.setDecimalCount(field.getDecimalPositionCount());
        break;

      // Any other letter, character columns among them, is read as VARCHAR.
      default:
        storeField.setSqlType(VARCHAR);
        storeField.setLength(field.getLength());
        storeField.setDecimalCount(field.getDecimalPositionCount());
        break;
    }

    return storeField;
  }

  static Field toXBaseField(StoreFieldIF storeField) throws xBaseJException,
      IOException {
    Field field = null;
    int fieldLength = storeField.getLength();
    int decimalCount = storeField.getDecimalCount();

    switch (storeField.getSQLType()) {
      // Widths of 10 or less are raised to 12 so that fromXBaseField, which picks BIGINT only
      // above 10, reads the column back as BIGINT. For example, a width of 8 becomes 12.
      case BIGINT: // -5
        if (fieldLength == -1) // -1 means not defined
          fieldLength = DEFAULT_CHAR_LENGTH;
        else if (fieldLength <= MAX_NUMERIC_LENGTH) {
          fieldLength = DEFAULT_CHAR_LENGTH;
        }
        field = new NumField(storeField.getName(), fieldLength, 0);

        break;

      // Widths above 10 are cut to 10 so the column reads back as INTEGER rather than BIGINT. For
      // example, a width of 15 becomes 10.
      case INTEGER: // 4
        if (fieldLength == -1) // -1 means not defined
          fieldLength = DEFAULT_INTEGER_LENGTH;
        else if (fieldLength > MAX_NUMERIC_LENGTH) {
          fieldLength = MAX_NUMERIC_LENGTH;
        }
        field = new NumField(storeField.getName(), fieldLength, 0);

        break;

      // Both types become a float column, which fromXBaseField reads back as DOUBLE, so FLOAT does
      // not survive a round trip.
      case FLOAT: // 6
      case DOUBLE: // 8
        if (fieldLength == -1) // -1 means not defined
          fieldLength = DEFAULT_NUMERIC_LENGTH;
        if (decimalCount == -1) // -1 means not defined
          decimalCount = DEFAULT_DECIMAL_COUNT;

        field = new FloatField(storeField.getName(), fieldLength, decimalCount);

        break;

      case TIMESTAMP: // 93
        field = new DateField(storeField.getName()); // ignore fieldLength and
                                                     // decimal count
        break;

      case BOOLEAN: // 16
        field = new LogicalField(storeField.getName());
        break;

      case LONGVARCHAR: // -1
        field = new MemoField(storeField.getName());
        break;

      case VARCHAR: // 12
      default:
        if (fieldLength == -1) // -1 means not defined
          fieldLength = DEFAULT_TEXT_LENGTH;

        field = new CharField(storeField.getName(), fieldLength);

        break;
    }

    return field;
  }

  /**
   * Converts the text of one column into the Java object for its SQL type. Unparseable dates and
   * numbers yield null rather than an error.
   */
  public static Object getJDBCObject(StoreFieldIF storeField, String fieldValue)
      throws StoreException {
    // A blank value is null for every type, booleans and memos included.
    if (fieldValue.trim().length() == 0) {
      return null;
    }

    if (storeField.getSQLType() == TIMESTAMP) {
      try {
        return dateFormat.parse(fieldValue.trim());
      } catch (ParseException pe) {
        return null;
      }
    }

    if (storeField.getSQLType() == INTEGER) {
      try {
        return new Integer(fieldValue.trim());
      } catch (NumberFormatException nfe) {
        return null;
      }
    }

    if (storeField.getSQLType() == BIGINT) {
      try {
        return new Long(fieldValue.trim());
      } catch (NumberFormatException nfe) {
        return null;
      }
    }

    if (storeField.getSQLType() == FLOAT) {
      try {
        return new Float(fieldValue.trim());
      } catch (NumberFormatException nfe) {
        return null;
      }
    }

    if (storeField.getSQLType() == DOUBLE) {
      try {
        return new Double(fieldValue.trim());
      } catch (NumberFormatException nfe) {
        return null;
      }
    }

    // Only T or Y, in either case, is true. Any other non-blank text, such as F, N or ?, is false.
    if (storeField.getSQLType() == BOOLEAN) {
      if (fieldValue.equalsIgnoreCase("T")
          || fieldValue.equalsIgnoreCase("Y")) {
        return new Boolean(true);
      }
      return new Boolean(false);
    }

    // Memo text is wrapped untrimmed, unlike plain strings.
    if (storeField.getSQLType() == LONGVARCHAR)
      return new MemoType(fieldValue);

    // Character columns come back with their trailing padding removed.
    return StringUtils.rightTrim(fieldValue);
  }

  /**
   * Formats a Java value as column text, the inverse of getJDBCObject for dates, booleans and
   * numbers. The casts assume the value matches the field's SQL type.
   */
  public String getDBFObject(StoreFieldIF storeField, Object value) {
    // When padding is on, a null string is written as spaces to the full field length, not with
    // the schema's pad character.
    if (value == null && schema.padChar != 0) // null pad
    {
      if (storeField.getSQLType() == VARCHAR
          || storeField.getSQLType() == LONGVARCHAR) {
        return pad("", storeField.getLength(), ' ');
      }
    }

    if (value == null) {
      return "";
    }

    if (storeField.getSQLType() == TIMESTAMP) {
      return dateFormat.format((Date) value);
    }

    if (storeField.getSQLType() == BOOLEAN) {
      if (((Boolean) value).booleanValue()) {
        return "T";
      }
      return "F";
    }

    if (storeField.getSQLType() == FLOAT || storeField.getSQLType() == DOUBLE) {
      // Builds a DecimalFormat pattern with one zero per decimal. For 2 decimals it is 0.00, so
      // 3.14159 is written as 3.14 and 5 as 5.00. For 0 decimals it is 0, with no point.
      StringBuffer buf = new StringBuffer("0");
      int decimals = storeField.getDecimalCount();
      if (decimals == -1) // -1 means not defined, as in toXBaseField
        decimals = DEFAULT_DECIMAL_COUNT;

      for (int decimalCount = 0; decimalCount < decimals; decimalCount++) {
        if (decimalCount == 0) {
          buf.append(".");
        }
        buf.append("0");
      }

      DecimalFormat df = new DecimalFormat(buf.toString(), decimalSymbols);

      return df.format(value);
    }

    // With a pad character set, strings are cut or padded to exactly the field length.
    if ((storeField.getSQLType() == VARCHAR || storeField.getSQLType() == LONGVARCHAR)
        && schema.padChar != 0) {
      return pad(value.toString(), storeField.getLength(), schema.padChar);
    }

    return value.toString();
  }

  /**
   * Returns the value cut or padded to fieldSize. For example, ab with size 5 and pad * gives
   * ab***, and abcdef with size 4 gives abcd. A size of zero or less, as for a field without a set
   * length, leaves the value as it is.
   */
  private static String pad(String value, int fieldSize, char padChar) {
    if (fieldSize <= 0) {
      return value;
    }

    StringBuffer buf = new StringBuffer(value);

    if (value != null && value.length() > fieldSize) {
      return value.substring(0, fieldSize);
    }

    while (buf.length() < fieldSize) {
      buf.append(padChar);
    }

    return buf.toString();
  }

  @Override
  public StoreTableReaderIF getReader() throws StoreException {
    return new DBFTableReader(this);
  }

  @Override
  public void create(StoreFieldIF[] fields) throws StoreException {
    // The check refuses an existing file, so create never passes a file that already holds data to
    // the writer.
    if ((new File(filePath)).exists()) {
      throw new StoreException(messages[1] + filePath + messages[0]);
    }

    // The empty table is produced by building a writer with the field list and closing it at once.
    new DBFTableWriter(this, fields).close();
  }

  @Override
  public StoreTableWriterIF getWriter(StoreFieldIF[] fields)
      throws StoreException {
    return new DBFTableWriter(this, fields);
  }

  @Override
  public String getName() {
    return tableName;
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  public boolean supportsUpdate() {
    return false;
  }

  @Override
  public Properties getTableProperties() {
    return null;
  }

}
