// Stand-in for the data-grid API's loader: what the grid asks for when it needs a page of rows or their count.
package com.intellij.database.datagrid;

public interface GridLoader {
  void loadFirstPage();

  void loadNextPage();

  void reloadCurrentPage();

  /** Loads the page that starts at row [offset]. */
  void load(int offset);

  void updateTotalRowCount();
}
