/*
 * A statement that registers a new, empty SQLTable under the given name, built from the parsed
 * column list; that name is both its primary table and its only used table.
 */
package com.syroZo;

import java.util.HashSet;
import java.util.Set;

class CreateTable extends DML {
  private Columns columns;
  private String tableName;

  CreateTable(String tableName, Columns columns) {
    this.columns = columns;
    this.tableName = tableName;
  }

  void materialize(Catalog cat) throws Exception {
    cat.registerTable( new SQLTable( columns ), tableName );
  }

  public String getPrimaryTableName(){
    return tableName;
  }

  public Set getUsedTableNames() {
    Set usedTableNames = new HashSet();
    usedTableNames.add(tableName);
    return usedTableNames;
  }
}
