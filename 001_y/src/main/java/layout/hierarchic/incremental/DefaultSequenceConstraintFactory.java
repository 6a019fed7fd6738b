/*
 * Records sequence constraints as a graph of ids: each id gets one memento node, each before or
 * after constraint adds an edge from the earlier id to the later one, and head or tail marks go in
 * a node map. The graph finds the memento through the key, and the id map and the mark map are
 * published on the memento itself.
 */
package layout.hierarchic.incremental;

import java.util.HashMap;
import java.util.Map;

import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.util.DataProviders;
import y.util.Maps;

/**
 * Keeps the sequence constraints in a memento graph published on the graph under
 * {@link #SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY}. After dispose, every add throws
 * IllegalStateException.
 */
class DefaultSequenceConstraintFactory implements SequenceConstraintFactory {
  private Graph graph;
  private Graph memento = new Graph();
  private final Map id2Node = new HashMap();
  private final NodeMap headTail = Maps.createHashedNodeMap();

  DefaultSequenceConstraintFactory(Graph graph) {
    this.graph = graph;
    memento.addDataProvider(SequenceConstraintKeys.id2NodeKey, DataProviders.createConstantDataProvider(id2Node));
    memento.addDataProvider(SequenceConstraintKeys.headTailKey, headTail);
    graph.addDataProvider(SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY, DataProviders.createConstantDataProvider(memento));
  }

  /**
   * Creates the memento node of an id on first use, so every constraint naming an equal id shares
   * that node.
   */
  private Node nodeOf(Object id) {
    if (memento == null) {
      throw new IllegalStateException("method called after disposal of factory");
    }
    Node n = (Node) id2Node.get(id);
    if (n == null) {
      id2Node.put(id, n = memento.createNode());
    }
    return n;
  }

  /**
   * The edge runs from the id placed first to the id placed second, so a before constraint and an
   * after constraint with swapped ids give the same edge.
   */
  public void addPlaceNodeBeforeConstraint(Object referenceId, Object beforeId) {
    memento.createEdge(nodeOf(beforeId), nodeOf(referenceId));
  }

  public void addPlaceNodeAfterConstraint(Object referenceId, Object afterId) {
    memento.createEdge(nodeOf(referenceId), nodeOf(afterId));
  }

  /**
   * TRUE marks the head and FALSE the tail; the map keeps one value per node, so a later mark on
   * the same id replaces an earlier one.
   */
  public void addPlaceNodeAtHeadConstraint(Object id) {
    headTail.set(nodeOf(id), Boolean.TRUE);
  }

  public void addPlaceNodeAtTailConstraint(Object id) {
    headTail.set(nodeOf(id), Boolean.FALSE);
  }

  public void dispose() {
    // Nulling the graph makes a second dispose leave the graph's providers untouched.
    if (graph != null) {
      graph.removeDataProvider(SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY);
      graph = null;
    }
    memento = null;
  }
}
