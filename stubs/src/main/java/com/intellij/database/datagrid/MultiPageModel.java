// Stand-in for the data-grid API's paging model that a loader updates.
package com.intellij.database.datagrid;

public interface MultiPageModel<R, C> extends GridPagingModel<R, C> {
  void setPageSize(int pageSize);

  void setPageStart(int pageStart);

  void setPageEnd(int pageEnd);

  void setTotalRowCount(int totalRowCount);
}
