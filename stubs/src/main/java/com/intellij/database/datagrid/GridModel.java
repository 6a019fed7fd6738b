// Stand-in for the data-grid API's model: the columns and rows a grid shows.
package com.intellij.database.datagrid;

import java.util.List;

public interface GridModel<R, C> {
  List<R> getRows();

  List<C> getColumns();
}
