package layout.hierarchic.incremental;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.base.YList;

/**
 * An item factory that can also lead the edges of a layer through a newly inserted neighbour layer.
 */
interface LayerItemFactory extends ItemFactory {
  /**
   * Leads each edge between the layer and the layers beyond the inserted one (below it when
   * below, else above) through a new dummy node in the inserted layer; edges the filter accepts
   * are left alone. Returns an {@link EdgeRestoreInfo} for each edge changed.
   */
  YList rerouteEdges(Layer layer, boolean below, Layer inserted, DataProvider filter);

  /**
   * How to undo one rerouting: the edge with its former ends, the map holding its data and the
   * value it held, and the dummy node to remove.
   */
  class EdgeRestoreInfo {
    private final Edge edge;
    private final Node source;
    private final Node target;
    private final DataMap map;
    private final Object value;
    private final Node dummyNode;

    /**
     * Fields are final, so one info undoes exactly one rerouting: reset the ends, put the value
     * back in the map, remove the dummy.
     */
    EdgeRestoreInfo(Edge edge, Node source, Node target, DataMap map, Object value, Node dummyNode) {
      this.edge = edge;
      this.source = source;
      this.target = target;
      this.map = map;
      this.value = value;
      this.dummyNode = dummyNode;
    }

    Edge getEdge() {
      return edge;
    }

    Node getSource() {
      return source;
    }

    Node getTarget() {
      return target;
    }

    DataMap getMap() {
      return map;
    }

    Object getValue() {
      return value;
    }

    Node getDummyNode() {
      return dummyNode;
    }
  }
}
