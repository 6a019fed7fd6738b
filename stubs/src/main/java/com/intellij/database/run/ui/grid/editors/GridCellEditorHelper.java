// Stand-in for the data-grid API's cell editor helper; here the equality of cell values.
package com.intellij.database.run.ui.grid.editors;

import java.util.Objects;

public final class GridCellEditorHelper {
  public static boolean areValuesEqual(Object v1, Object v2) {
    return Objects.deepEquals(v1, v2);
  }
}
