package layout.hierarchic.incremental;

import y.base.Node;
import y.base.NodeList;
import y.base.YList;
import y.layout.grid.RowDescriptor;

/**
 * One layer of a layering: its nodes in order, its type, its index and its partition row.
 */
public interface Layer {
  NodeList getList();

  void add(Node node);

  void remove(Node node);

  /** Takes this layer out of its layers. */
  void remove();

  /**
   * The layer's type, as passed to Layers.insert.
   */
  byte getType();

  int getIndex();

  void setNodeOrder(YList order);

  /**
   * The partition-grid row the layer belongs to.
   */
  RowDescriptor getRow();

  void setRow(RowDescriptor row);
}
