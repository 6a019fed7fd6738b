// Stand-in for the data-grid API's mutation model: the hook-up's data as the grid edits it (no edits here).
package com.intellij.database.run.ui.grid;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridRow;

import java.util.List;

public class GridMutationModel implements GridModel<GridRow, GridColumn> {
  private final GridDataHookUp<GridRow, GridColumn> hookUp;

  public GridMutationModel(GridDataHookUp<GridRow, GridColumn> hookUp) {
    this.hookUp = hookUp;
  }

  @Override
  public List<GridRow> getRows() { return hookUp.getDataModel().getRows(); }

  @Override
  public List<GridColumn> getColumns() { return hookUp.getDataModel().getColumns(); }
}
