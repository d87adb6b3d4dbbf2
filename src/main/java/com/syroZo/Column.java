/*
 * Describes one table column: its name, an optional owning table, its value kind, length, decimal
 * count and the class used when the kind is 11. getSQLType and getKindFromSQLType translate
 * between kinds and java.sql.Types codes. The public setters let the parser and query code fill in
 * a column step by step, while only code in this package can set the table name.
 */
package com.syroZo;

import java.sql.Types;

import velvinex.database.types.MemoType;

/**
  A column of an SQLTable. Its kind is the value type it holds
  (0 string, 1 int, 2 long, 3 float, 4 double, 5 date, 11 object of the column class).
*/
public class Column {
  private String name;
  /**
   * Stays null while the column belongs to no named table, and getFullName then returns the bare
   * name.
   */
  private String tableName = null;
  private int kind = 0;
  /**
   * -1 means no length was given; the parser sets it only from a '(' n ')' suffix on the type.
   */
  private int length = -1;
  private int decimalCount = -1;
  private Class columnClass = null;

  public Column(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getTableName() {
    return tableName;
  }

  void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public String getFullName() {
    return tableName == null ? name : tableName + "." + name;
  }

  public int getKind() {
    return kind;
  }

  public void setKind(int kind) {
    this.kind = kind;
  }

  public Class getColumnClass() {
    return columnClass;
  }

  public void setColumnClass(Class columnClass) {
    this.columnClass = columnClass;
  }

  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public int getDecimalCount() {
    return decimalCount;
  }

  public void setDecimalCount(int decimalCount) {
    this.decimalCount = decimalCount;
  }

  /**
   * Kinds 0 to 5 map straight to a SQL type, and every other kind is decided by columnClass:
   * Boolean gives BOOLEAN, MemoType gives LONGVARCHAR, and any other class, or null, gives
   * JAVA_OBJECT.
   */
  public int getSQLType() {
    switch (kind) {
      case 0:
        return Types.VARCHAR;
      case 1:
        return Types.INTEGER;
      case 2:
        return Types.BIGINT;
      case 3:
        return Types.FLOAT;
      case 4:
        return Types.DOUBLE;
      case 5:
        return Types.TIMESTAMP;
      default:
        if (columnClass == Boolean.class) {
          return Types.BOOLEAN;
        }
        return columnClass == MemoType.class ? Types.LONGVARCHAR : Types.JAVA_OBJECT;
    }
  }

  /**
   * Reverses getSQLType for kinds 0 to 5 only; BOOLEAN, LONGVARCHAR and every other code become
   * 11, and the column class is not recovered here.
   */
  public static int getKindFromSQLType(int sqlType) {
    switch (sqlType) {
      case Types.VARCHAR:
        return 0;
      case Types.INTEGER:
        return 1;
      case Types.BIGINT:
        return 2;
      case Types.FLOAT:
        return 3;
      case Types.DOUBLE:
        return 4;
      case Types.TIMESTAMP:
        return 5;
      default:
        return 11;
    }
  }
}
