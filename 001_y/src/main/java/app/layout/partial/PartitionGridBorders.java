/*
 * Mirrors a PartitionGrid with dummy nodes in the LayoutGraph so that a layout can move rows and
 * columns. Border nodes span the insets between neighbouring rows or columns, and gap nodes hold
 * each row or column's minimum inner size. Calls must follow this order: the constructor (which
 * keeps the grid only if it has rows and columns), then createBorders, then optionally
 * resizeRows/resizeColumns and hiding through a GraphHider, and last applyLayout. applyLayout
 * writes the border positions back into the grid's computed positions and sizes, then removes
 * every dummy node.
 */
package app.layout.partial;

import java.util.HashSet;
import java.util.Iterator;

import y.base.Node;
import y.base.YList;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;
import y.layout.grid.ColumnDescriptor;
import y.layout.grid.PartitionGrid;
import y.layout.grid.RowDescriptor;
import y.util.GraphHider;

class PartitionGridBorders {
  //invariants are independent of grid
  private final LayoutGraph graph;

  //state is reset when the grid is removed from the graph after having been applied to the layout
  private PartitionGrid grid;
  /**
   * hider and hiddenNodes exist only when a usable grid was found, which is why isHidden checks
   * hiddenNodes for null.
   */
  private GraphHider hider;
  /**
   * Holds columns+1 nodes: one before the first column, one between each neighbouring pair and one
   * after the last.
   */
  private Node[] columnBorderNodes;
  private boolean bordersHidden;
  private Node[] rowBorderNodes;
  private boolean gapsHidden;
  /**
   * One gap node per column or row, created on demand by updateColumnGaps/updateRowGaps and reused
   * on later calls.
   */
  private Node[] columnGapNodes;
  private Node[] rowGapNodes;
  /**
   * Records what was hidden so isHidden can answer directly; it is emptied by unhideAll.
   */
  private HashSet hiddenNodes;

  PartitionGridBorders(final LayoutGraph graph) {
    this.graph = graph;

    final PartitionGrid grid = PartitionGrid.getPartitionGrid(graph);
    // A grid with no rows or no columns counts as no grid, since createBorders reads a last row
    // and a last column.
    if (grid != null && grid.getRows().size() > 0 && grid.getColumns().size() > 0) {
      this.grid = grid;
      hider = new GraphHider(graph);
      hiddenNodes = new HashSet();
    }
  }

  PartitionGrid getGrid() {
    return grid;
  }

  boolean isHidden(Node node) {
    return hiddenNodes != null && hiddenNodes.contains(node);
  }

  boolean isBordersHidden() {
    return bordersHidden;
  }

  boolean isGapsHidden() {
    return gapsHidden;
  }

  /**
   * Needs createBorders to have run first, since the border arrays are built there.
   */
  void hideBorders() {
    if (grid == null || bordersHidden) {
      return;
    }
    //the index is only reset when the first loop runs to its end
    int i = 0;
    // Column borders are hidden first, then the row borders; the flag is set only once both are
    // done.
    while (true) {
      if (i >= columnBorderNodes.length) {
        i = 0;
        break;
      }
      hider.hide(columnBorderNodes[i]);
      hiddenNodes.add(columnBorderNodes[i]);
      i++;
      if (PartialLayouter.exitEarly) break;
    }

    while (i < rowBorderNodes.length) {
      hider.hide(rowBorderNodes[i]);
      hiddenNodes.add(rowBorderNodes[i]);
      i++;
      if (PartialLayouter.exitEarly) return;
    }
    // The flag makes a second call a no-op, so nodes are not hidden twice.
    bordersHidden = true;
  }

  void unhideAll() {
    if (grid == null) {
      return;
    }
    // The hider restores borders and gaps together, so both flags are reset.
    hider.unhideAll();
    hiddenNodes.clear();
    bordersHidden = false;
    gapsHidden = false;
  }

  void hideGaps() {
    if (grid == null || gapsHidden) {
      return;
    }
    int i = 0;
    while (true) {
      if (i >= columnGapNodes.length) {
        i = 0;
        break;
      }
      hider.hide(columnGapNodes[i]);
      hiddenNodes.add(columnGapNodes[i]);
      i++;
      if (PartialLayouter.exitEarly) break;
    }

    while (i < rowGapNodes.length) {
      hider.hide(rowGapNodes[i]);
      hiddenNodes.add(rowGapNodes[i]);
      i++;
      if (PartialLayouter.exitEarly) return;
    }
    gapsHidden = true;
  }

  void hideAll() {
    hideGaps();
    hideBorders();
  }

  /**
   * Unites the original positions and sizes of all rows and columns, e.g. rows at y=0 height 50
   * and y=50 height 30 give top 0 and bottom 80.
   */
  private YRectangle computeGridBounds() {
    if (grid == null) {
      return null;
    }

    //compute bounds for the whole grid
    double top = Double.MAX_VALUE;
    // Starting at -Double.MAX_VALUE rather than Double.MIN_VALUE, which is positive, lets any real
    // bottom edge win the first max.
    double bottom = -Double.MAX_VALUE;
    double left = Double.MAX_VALUE;
    for (Iterator it = grid.getRows().iterator(); it.hasNext(); ) {
      final RowDescriptor row = (RowDescriptor) it.next();
      top = Math.min(top, row.getOriginalPosition());
      final double max = Math.max(bottom, row.getOriginalPosition() + row.getOriginalHeight());
      if (PartialLayouter.exitEarly) {
        left = max;
        break;
      }
      bottom = max;
    }

    double right = -Double.MAX_VALUE;
    for (Iterator it = grid.getColumns().iterator(); it.hasNext(); ) {
      final ColumnDescriptor column = (ColumnDescriptor) it.next();
      left = Math.min(left, column.getOriginalPosition());
      right = Math.max(right, column.getOriginalPosition() + column.getOriginalWidth());
      if (PartialLayouter.exitEarly) break;
    }

    return new YRectangle(left, top, right - left, bottom - top);
  }

  /**
   * Returns without creating anything when there is no grid; otherwise hiding, resizing and
   * applyLayout depend on the arrays built here.
   */
  void createBorders() {
    //bounds for the whole grid
    YRectangle bounds = computeGridBounds();
    if (bounds == null) {
      return;
    }

    //create row borders
    YList rows = grid.getRows();
    // Three rows, for example, need four border nodes.
    rowBorderNodes = new Node[rows.size() + 1];
    int idx = 0;
    RowDescriptor row_ = null;
    for (Iterator it = rows.iterator(); it.hasNext(); ) {
      final RowDescriptor row = (RowDescriptor) it.next();
      double height = row.getTopInset();
      double pos = row.getOriginalPosition();
      if (PartialLayouter.exitEarly) break;
      // A border between two rows covers the previous row's bottom inset plus this row's top
      // inset, e.g. previous bottom inset 5, top inset 10, position 100 gives y=95 and height 15.
      if (row_ != null) {
        height += row_.getBottomInset();
        pos -= row_.getBottomInset();
      }
      rowBorderNodes[idx] = createNode(bounds.getX(), pos, bounds.getWidth(), height);
      row_ = row;
      idx++;
    }
    // The last border holds only the last row's bottom inset, at the bottom of the grid box, e.g.
    // box y 0, height 200, inset 8 gives y=192, height 8.
    final double lastH = row_.getBottomInset();
    final double lastY = bounds.getY() + bounds.getHeight() - row_.getBottomInset();
    rowBorderNodes[idx] = createNode(bounds.getX(), lastY, bounds.getWidth(), lastH);

    //create column borders
    YList columns = grid.getColumns();
    columnBorderNodes = new Node[columns.size() + 1];
    idx = 0;
    ColumnDescriptor column_ = null;
    for (Iterator it = columns.iterator(); it.hasNext(); ) {
      final ColumnDescriptor column = (ColumnDescriptor) it.next();
      double width = column.getLeftInset();
      double pos = column.getOriginalPosition();
      if (PartialLayouter.exitEarly) break;
      if (column_ != null) {
        width += column_.getRightInset();
        pos -= column_.getRightInset();
      }
      // Column borders use the same inset rule horizontally and span the full grid height.
      columnBorderNodes[idx] = createNode(pos, bounds.getY(), width, bounds.getHeight());
      column_ = column;
      idx++;
    }
    double lastW = column_.getRightInset();
    double lastX = bounds.getX() + bounds.getWidth() - column_.getRightInset();
    columnBorderNodes[idx] = createNode(lastX, bounds.getY(), lastW, bounds.getHeight());

    // Gaps come after all borders because each is centred between a pair of them.
    updateColumnGaps();
    updateRowGaps();
  }

  private Node createNode(double x, double y, double w, double h) {
    Node n = graph.createNode();
    graph.setSize(n, w, h);
    graph.setLocation(n, x, y);
    return n;    
  }

  /**
   * Does nothing without a grid; otherwise reads each row and column back from its two surrounding
   * border nodes.
   */
  void applyLayout() {
    if (grid == null) {
      return;
    }

    int idx = 0;
    RowDescriptor row_ = null;
    for (Iterator it = grid.getRows().iterator(); it.hasNext(); ) {
      final RowDescriptor row = (RowDescriptor) it.next();
      double y = graph.getNodeLayout(rowBorderNodes[idx]).getY();
      if (row_ != null) {
        // Adding back the previous bottom inset turns the border's top into the row's start, e.g.
        // border y 95 plus inset 5 gives 100.
        y += row_.getBottomInset();
      }
      row.setComputedPosition(y);
      // Height runs to the next border's top plus this row's bottom inset, e.g. next border at 142
      // with inset 8 gives 150-100=50; for the last row this reaches the grid's bottom.
      row.setComputedHeight(graph.getNodeLayout(rowBorderNodes[idx + 1]).getY() + row.getBottomInset() - y);
      row_ = row;
      idx++;
      if (PartialLayouter.exitEarly) break;
    }

    idx = 0;
    ColumnDescriptor column_ = null;
    for (Iterator it = grid.getColumns().iterator(); it.hasNext(); ) {
      final ColumnDescriptor column = (ColumnDescriptor) it.next();
      double x = graph.getNodeLayout(columnBorderNodes[idx]).getX();
      if (column_ != null) {
        x += column_.getRightInset();
      }
      column.setComputedPosition(x);
      column.setComputedWidth(graph.getNodeLayout(columnBorderNodes[idx + 1]).getX() + column.getRightInset() - x);
      column_ = column;
      idx++;
      if (PartialLayouter.exitEarly) break;
    }

    //clean up
    int i = 0;
    while (true) {
      if (i >= columnBorderNodes.length) {
        i = 0;
        break;
      }
      graph.removeNode(columnBorderNodes[i]);
      i++;
      if (PartialLayouter.exitEarly) break;
    }
    while (true) {
      if (i >= rowBorderNodes.length) {
        i = 0;
        break;
      }
      graph.removeNode(rowBorderNodes[i]);
      i++;
      if (PartialLayouter.exitEarly) break;
    }
    while (true) {
      if (i >= columnGapNodes.length) {
        i = 0;
        break;
      }
      graph.removeNode(columnGapNodes[i]);
      i++;
      if (PartialLayouter.exitEarly) break;
    }
    while (i < rowGapNodes.length) {
      graph.removeNode(rowGapNodes[i]);
      i++;
      if (PartialLayouter.exitEarly) return;
    }

    columnBorderNodes = null;
    rowBorderNodes = null;
    columnGapNodes = null;
    rowGapNodes = null;
    // With grid null, every method that checks it returns at once, and createBorders creates
    // nothing because computeGridBounds returns null.
    grid = null;
  }

  /**
   * Unites the vertical extent of all row borders, then stretches every column border to it, e.g.
   * rows spanning y 10..210 give column borders y=10, height 200.
   */
  void resizeRows() {
    //compute y,h that unite all rows
    double y1 = Double.MAX_VALUE;
    double y2 = -Double.MAX_VALUE;
    double h;
    int i = 0;
    while (true) {
      if (i >= rowBorderNodes.length) {
        h = y2 - y1;
        break;
      }
      final Node n = rowBorderNodes[i];
      final NodeLayout l = graph.getNodeLayout(n);
      y1 = Math.min(y1, l.getY());
      final double max = Math.max(y2, l.getY() + l.getHeight());
      if (PartialLayouter.exitEarly) {
        h = max;
        break;
      }
      y2 = max;
      i++;
    }

    //adjust the height and position of the the columns to have those of the united rows
    for (int idx = 0; idx < columnBorderNodes.length; idx++) {
      final Node n = columnBorderNodes[idx];
      final NodeLayout l = graph.getNodeLayout(n);
      l.setSize(l.getWidth(), h);
      l.setLocation(l.getX(), y1);
      if (PartialLayouter.exitEarly) return;
    }
    // The borders may have moved, so the gaps are centred again.
    updateColumnGaps();
    updateRowGaps();
  }

  /**
   * The mirror of resizeRows: every row border takes the united horizontal extent of the column
   * borders.
   */
  void resizeColumns() {
    //compute x,w that unite all columns
    double x1 = Double.MAX_VALUE;
    double x2 = -Double.MAX_VALUE;
    double w;
    int i = 0;
    while (true) {
      if (i >= columnBorderNodes.length) {
        w = x2 - x1;
        break;
      }
      final Node n = columnBorderNodes[i];
      final NodeLayout l = graph.getNodeLayout(n);
      x1 = Math.min(x1, l.getX());
      final double max = Math.max(x2, l.getX() + l.getWidth());
      if (PartialLayouter.exitEarly) {
        w = max;
        break;
      }
      x2 = max;
      i++;
    }

    //adjust the width and position of the the rows to have those of the united columns
    for (int idx = 0; idx < rowBorderNodes.length; idx++) {
      final Node n = rowBorderNodes[idx];
      final NodeLayout l = graph.getNodeLayout(n);
      l.setSize(w, l.getHeight());
      l.setLocation(x1, l.getY());
      if (PartialLayouter.exitEarly) return;
    }
    updateColumnGaps();
    updateRowGaps();
  }

  void updateColumnGaps() {
    if (grid == null) {
      return;
    }

    //init array on demand
    if (columnGapNodes == null) {
      // One fewer than the column borders, which is one per column.
      columnGapNodes = new Node[columnBorderNodes.length - 1];
    }

    // All column gaps use the top of the first row border as their centre y.
    final double y = graph.getY(rowBorderNodes[0]);

    //make sure the column gap nodes have the right size and location
    int idx = 0;
    for (Iterator it = grid.getColumns().iterator(); it.hasNext(); ) {
      final ColumnDescriptor column = (ColumnDescriptor) it.next();
      Node gap;
      // An existing gap node is reused, so repeated updates move it instead of adding nodes.
      if (columnGapNodes[idx] != null) {
        gap = columnGapNodes[idx];
        if(PartialLayouter.exitEarly) {
          gap = createNode(0, 0, column.getMinimumWidth() - column.getLeftInset() - column.getRightInset(), 1);
          columnGapNodes[idx] = gap;
        }
      } else {
        // Width is the minimum width minus both insets, so insets plus gap add up to the minimum,
        // e.g. 100-10-15=75; the height of 1 is only a placeholder.
        gap = createNode(0, 0, column.getMinimumWidth() - column.getLeftInset() - column.getRightInset(), 1);
        columnGapNodes[idx] = gap;
      }

      //keep gap centered between two standard borders
      final NodeLayout left = graph.getNodeLayout(columnBorderNodes[idx]);
      final double leftX = left.getX() + left.getWidth();
      final double rightX = graph.getNodeLayout(columnBorderNodes[idx + 1]).getX();
      // Centred between the right edge of the column's left border and the left edge of its right
      // border, e.g. 90+15=105 and 205 give x=155.
      graph.setCenter(gap, leftX + (rightX - leftX) * 0.5, y);
      idx++;
      if(PartialLayouter.exitEarly) break;
    }
  }

  /**
   * The mirror of updateColumnGaps for rows: gaps are 1 wide, as tall as the minimum height minus
   * both insets, and centred on the first column border's left x.
   */
  void updateRowGaps() {
    if (grid == null) {
      return;
    }

    //init array on demand
    if (rowGapNodes == null) {
      rowGapNodes = new Node[rowBorderNodes.length - 1];
    }

    final double x = graph.getX(columnBorderNodes[0]);

    //make sure the row gap nodes have the right size and location
    int idx = 0;
    for (Iterator it = grid.getRows().iterator(); it.hasNext(); ) {
      final RowDescriptor row = (RowDescriptor) it.next();
      Node gap;
      if (rowGapNodes[idx] != null) {
        gap = rowGapNodes[idx];
        if(PartialLayouter.exitEarly) {
          gap = createNode(0, 0, 1, row.getMinimumHeight() - row.getTopInset() - row.getBottomInset());
          rowGapNodes[idx] = gap;
        }
      } else {
        gap = createNode(0, 0, 1, row.getMinimumHeight() - row.getTopInset() - row.getBottomInset());
        rowGapNodes[idx] = gap;
      }

      //keep gap centered between two standard borders
      final NodeLayout top = graph.getNodeLayout(rowBorderNodes[idx]);
      final double topY = top.getY() + top.getHeight();
      final double bottomY = graph.getNodeLayout(rowBorderNodes[idx + 1]).getY();
      // Centred between the bottom of the row's upper border and the top of its lower border.
      graph.setCenter(gap, x, topY + (bottomY - topY) * 0.5);
      idx++;
      if(PartialLayouter.exitEarly) break;
    }
  }


}
