/*
 * Holds the two columns of a JOIN ON equality and checks them against the two joined tables.
 * checkColumnsExist requires each column to be found in at least one table; checkNoAmbiguity then
 * requires each to be in only one table and the two to sit in different tables. When both checks
 * pass, each table holds exactly one of the pair. resolveColumn then picks whichever of the pair
 * the join table holds.
 */
package com.syroZo;

class ColumnPair {
  Column left = null;
  Column right = null;

  ColumnPair(Column l, Column r) {
    left = l;
    right = r;
  }

  /**
   * Text used in every error message: the left full name, "=", then the right full name.
   */
  public String toString() {
    return left.getFullName() + "=" + right.getFullName();
  }

  /**
   * Lookups go through Columns.get with the Column object itself; a column absent from both tables
   * is reported as unknown.
   */
  void checkColumnsExist(SQLTable firstTable, SQLTable joinTable) throws
      Exception {

    if (firstTable.getColumns().get(left) == null &&
        joinTable.getColumns().get(left) == null) {
      throw new SQLEngineException(messages[0] + left.getFullName() +
                                   messages[1] + toString());
    }
    if (firstTable.getColumns().get(right) == null &&
        joinTable.getColumns().get(right) == null) {
      throw new SQLEngineException(messages[0] + right.getFullName() +
                                   messages[1] + toString());
    }
  }

  // check for ambiguities
  void checkNoAmbiguity(SQLTable firstTable, SQLTable joinTable) throws
      Exception {

    // A column found in both tables cannot be assigned to one side of the join.
    if (firstTable.getColumns().get(left) != null &&
        joinTable.getColumns().get(left) != null) {
      throw new SQLEngineException(messages[2] + left.getFullName() +
                                   messages[1] + toString());
    }
    if (firstTable.getColumns().get(right) != null &&
        joinTable.getColumns().get(right) != null) {
      throw new SQLEngineException(messages[2] + right.getFullName() +
                                   messages[1] + toString());
    }
    // Both columns in one table would compare within that table, so the pair must span the two
    // tables.
    if (firstTable.getColumns().get(left) != null &&
        firstTable.getColumns().get(right) != null) {
      throw new SQLEngineException(messages[3] + toString());
    }
    if (joinTable.getColumns().get(left) != null &&
        joinTable.getColumns().get(right) != null) {
      throw new SQLEngineException(messages[3] + toString());
    }
  }

  // resolves column, table if one of the pair columns exists
  Column resolveColumn(SQLTable joinTable) throws Exception {
    Columns columns = joinTable.getColumns();
    Column left_column = columns.get(left);
    // If neither column is in joinTable, right_column is null and so is the result.
    Column right_column = columns.get(right);
    if (left_column != null) { // left will win if both columns exist
      return left_column;
    }
    else {
      return right_column;
    }
  }

  private static String[] messages = {
      "Unknown join column ",
      " in JOIN ON ",
      "Ambiguous join column ",
      "JOIN ON needs a column of each table: "};
}
