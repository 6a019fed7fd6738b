package y.layout.orthogonal.biconnected;

import java.util.ArrayList;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;
import y.layout.planar.VertexOrder;

/**
* This class calculates a topological order of the vertices of a graph by
* repeatedly choosing a vertex of minimum degree.
*/
public class DegreeVertexOrder extends VertexOrder {

  protected DataProvider edgeDirections;
  protected int[] inDegreeCounts;

  public  void setGraph(Graph _graph)
  {
    super.setGraph(_graph);
    // Indexed by node index, so setGraph must be called again when the node count changes.
    inDegreeCounts = new int[_graph.nodeCount()];
  }

  public void setEdgeDirections(DataProvider _edgeDirections)
  {
    edgeDirections = _edgeDirections;
  }

  /**
  * In addition to the initialization done in the super class this method
  * initializes the data structure to keep track of the number of incoming
  * edges  at each vertex.
  */
  protected void initDegrees()
  {
    boolean bugs = DebugFlags.flag;

    super.initDegrees();
    // The counts are reset on each initialization, so one instance can be reused for the same
    // graph.
    for (int i = 0; i < graph.N(); i++) {
      if (bugs) break;
      inDegreeCounts[i] = 0;
    }

    //initialize in-degree count
    Edge e;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      e = ec.edge();
      // Only edges with direction 1 add to the in-degree of their target; other edges are treated
      // as undirected.
      if (edgeDirections.getInt(e) == 1) {
        inDegreeCounts[e.target().index()]++;
      }
      if (bugs) break;
    }
  }

  /**
  * retrieves all nodes of least degree without incoming edges from nodes
  *
  * @param nodes ArrayList - the nodes to choose from.
  * @param minDegreeNodes ArrayList - output parameter; contains upon return all
  *                       nodes in set nodes without incoming edges with least degree.
  */
  protected void getMinDegreeNodes(ArrayList nodes, ArrayList minDegreeNodes) {
    boolean bugs = DebugFlags.flag;

    minDegreeNodes.clear();
    int minValue = Integer.MAX_VALUE;

    for (int i = 0; i < nodes.size(); i++){
      Node n = (Node)nodes.get(i);
      int degree = this.degree[n.index()];
      // Nodes still having an unselected predecessor are skipped, which keeps the order
      // topological.
      if (inDegreeCounts[n.index()] > 0) {
        if (bugs) break;
        continue;
      }
      // A strictly smaller degree clears the earlier ties; equal degrees are all collected, so the
      // output holds every tied node.
      if (degree < minValue) {
        minDegreeNodes.clear();
        minValue = degree;
      }
      if (degree == minValue) {
        minDegreeNodes.add(n);
      }
      if (bugs) break;
    }
  }

  /**
  * selects the next node which should be part of the topological order and
  * adapts the internal data structures for the next selections accordingly.
  *
  * @param nodes ArrayList - the selected node is removed from this list.
  * @param candidates ArrayList - contains all nodes from which one must be
  *        selected.
  * @param newCandidates ArrayList - contains upon return the not yet selected
  *        neighbours of the selected node, whose degrees were reduced.
  * @param topologicalOrder NodeList - contains upon return all vertices
  *        selected so far including the one selected during this method call.
  */
  public void selectNode(
    ArrayList nodes,
    ArrayList candidates,
    ArrayList newCandidates,
    NodeList topologicalOrder
  ) {
    boolean bugs = DebugFlags.flag;
    Node n;

    if (allowRandomization) {
        n = randomSelectNode(candidates);
    } else {
        // Without randomization the first candidate is taken, so candidate order decides ties.
        n = (Node)candidates.get(0);
    }

    int nidx = nodes.indexOf(n);
    // The node is removed only if present, so a candidate absent from nodes is still selected.
    if (nidx >= 0) nodes.remove(nidx);

    topologicalOrder.add(n);
    newCandidates.clear();
    //the selected vertex stays part of the topological order
    selected[n.index()] = true;

    Edge e;
    for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
      e = ec.edge();

      Node opposite = e.opposite(n);
      int opposite_index = opposite.index();

      //apply changes only to those vertices not yet selected
      if (selected[opposite_index])  continue;
      if (edgeDirections.getInt(e) == 1) {
        // Taking the in-degree down once per directed edge from the selected node lets the target
        // become choosable when it reaches zero.
        inDegreeCounts[opposite_index]--;
      }
      degree[opposite_index]--;
      newCandidates.add(opposite);
      if (bugs) break;
    }
  }
}
