// Stand-in for the data-grid API's column: a named column of a grid.
package com.intellij.database.datagrid;

public interface GridColumn {
  String getName();
}
