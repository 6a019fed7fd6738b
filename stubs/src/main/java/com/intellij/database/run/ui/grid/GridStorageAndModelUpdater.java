// Stand-in for the data-grid API's updater: puts what a loader read into the list model.
package com.intellij.database.run.ui.grid;

import com.intellij.database.datagrid.DataGridListModel;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;

import java.util.List;

public class GridStorageAndModelUpdater {
  private final DataGridListModel model;

  public GridStorageAndModelUpdater(DataGridListModel model, GridMutationModel mutationModel, Object storage) {
    this.model = model;
  }

  public void setColumns(List<? extends GridColumn> columns) {
    model.setColumns(columns);
  }

  public void setRows(List<? extends GridRow> rows) {
    model.setRows(rows);
  }
}
