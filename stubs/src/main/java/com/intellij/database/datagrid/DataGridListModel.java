// Stand-in for the data-grid API's list model: holds the columns and the rows of the loaded page.
package com.intellij.database.datagrid;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

public class DataGridListModel implements GridModel<GridRow, GridColumn> {
  private final BiPredicate<Object, Object> valuesEqual;
  private final List<GridColumn> columns = new ArrayList<>();
  private final List<GridRow> rows = new ArrayList<>();

  public DataGridListModel(BiPredicate<Object, Object> valuesEqual) {
    this.valuesEqual = valuesEqual;
  }

  @Override
  public synchronized List<GridRow> getRows() { return new ArrayList<>(rows); }

  @Override
  public synchronized List<GridColumn> getColumns() { return new ArrayList<>(columns); }

  public synchronized void setColumns(List<? extends GridColumn> newColumns) {
    columns.clear();
    columns.addAll(newColumns);
  }

  public synchronized void setRows(List<? extends GridRow> newRows) {
    rows.clear();
    rows.addAll(newRows);
  }
}
