// Stand-in for the data-grid API's hook-up: ties a grid to where its data comes from (models, paging, loader).
package com.intellij.database.datagrid;

import com.intellij.openapi.project.Project;

public interface GridDataHookUp<R, C> {
  Project getProject();

  GridPagingModel<R, C> getPageModel();

  GridLoader getLoader();

  GridModel<R, C> getMutationModel();

  GridModel<R, C> getDataModel();
}
