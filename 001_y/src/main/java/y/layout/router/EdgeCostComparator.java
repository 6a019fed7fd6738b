/*
 * Sorts the edges at one node in ascending order of the cost held in each opposite node's entry.
 * Equal costs, or a NaN cost, compare as 0.
 */
package y.layout.router;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;

// orders edges by the cost stored for their opposite nodes
class EdgeCostComparator implements Comparator {

  private Node node;
  private DataProvider dataProvider;

  public EdgeCostComparator(Node node, DataProvider dataProvider) {
    this.node = node;
    this.dataProvider = dataProvider;
  }

  public int compare(Object o1, Object o2) {
    Edge e1 = (Edge) o1;
    Edge e2 = (Edge) o2;

    Node opp1 = e1.opposite(node);
    Node opp2 = e2.opposite(node);

    // Every opposite node must map to a NodeEntry whose data is a CostData, otherwise the casts or
    // the field read fail.
    CostSupport.NodeEntry n1 = (CostSupport.NodeEntry) dataProvider.get(opp1);
    CostSupport.NodeEntry n2 = (CostSupport.NodeEntry) dataProvider.get(opp2);

    double cost1 = ((CostSupport.CostData)n1.getData()).cost;
    double cost2 = ((CostSupport.CostData)n2.getData()).cost;

    if (cost1 < cost2) {
      return -1;
    } else if (cost1 > cost2) {
      return 1;
    }
    return 0;
  }
}
