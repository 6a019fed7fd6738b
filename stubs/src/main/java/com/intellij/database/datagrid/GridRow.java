// Stand-in for the data-grid API's row: the values of one row of a grid.
package com.intellij.database.datagrid;

public interface GridRow {
  Object getValue(int columnNum);

  int getSize();
}
