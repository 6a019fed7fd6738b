// Stand-in for the data-grid API's paging model: holds page start, end, size and the total row count.
package com.intellij.database.datagrid;

public class MultiPageModelImpl<R, C> implements MultiPageModel<R, C> {
  private final GridModel<R, C> model;
  private volatile int pageSize = 100;
  private volatile int pageStart;
  private volatile int pageEnd;
  private volatile int totalRowCount = -1;

  public MultiPageModelImpl(GridModel<R, C> model, Object listener) {
    this.model = model;
  }

  @Override public int getPageSize() { return pageSize; }
  @Override public int getPageStart() { return pageStart; }
  @Override public int getPageEnd() { return pageEnd; }
  @Override public int getTotalRowCount() { return totalRowCount; }
  @Override public void setPageSize(int pageSize) { this.pageSize = pageSize; }
  @Override public void setPageStart(int pageStart) { this.pageStart = pageStart; }
  @Override public void setPageEnd(int pageEnd) { this.pageEnd = pageEnd; }
  @Override public void setTotalRowCount(int totalRowCount) { this.totalRowCount = totalRowCount; }
}
