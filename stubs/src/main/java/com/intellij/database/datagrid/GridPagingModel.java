// Stand-in for the data-grid API's paging model: which rows the loaded page holds, and how many there are in all.
package com.intellij.database.datagrid;

public interface GridPagingModel<R, C> {
  int getPageSize();

  /** First row of the page (from 0). */
  int getPageStart();

  /** Row after the last row of the page. */
  int getPageEnd();

  /** -1 while not counted. */
  int getTotalRowCount();
}
