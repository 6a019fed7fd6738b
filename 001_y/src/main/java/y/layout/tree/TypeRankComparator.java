/*
 * Orders edges with an optional delegate comparator and breaks ties by a rank for the type of each
 * target node. The constructor counts the nodes of each type once, sorts the types by descending
 * count and numbers them from 1. Types first seen later get the next free rank on demand.
 * propagateTypes gives an untyped inner node the single type shared by its children, and typeOf
 * prefers these overrides, so later comparisons see them; the counts are not recomputed.
 */
package y.layout.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.util.Comparators;
import y.util.Maps;

/**
 * Edge comparator that applies the given delegate comparator first and breaks ties
 * by the rank of the target nodes' types, where more frequent types rank first.
 */
class TypeRankComparator implements Comparator
{
  private final DataProvider typeProvider;
  private Comparator delegate;

  private DataMap typeRanks;
  private NodeMap typeOverrides;
  private int nextRank;

  /**
   * Sentinel used for every node without a type, so all untyped nodes share one count and one
   * rank.
   */
  private static final Object NO_TYPE = new Object();


  TypeRankComparator(LayoutGraph graph, DataProvider typeProvider, Comparator delegate)
  {
    this.typeProvider = typeProvider;
    this.delegate = delegate;

    computeRanks(graph);
  }

  Comparator getDelegate()
  {
    return delegate;
  }

  void setDelegate(Comparator delegate)
  {
    this.delegate = delegate;
  }

  /**
   * Both arguments must be edges whenever the delegate is null or returns 0.
   */
  public int compare(Object o1, Object o2)
  {
    int c = delegate == null ? 0 : delegate.compare(o1, o2);
    if (c == 0) {
      Object type1 = typeOf(((Edge) o1).target());
      Object type2 = typeOf(((Edge) o2).target());
      return Comparators.compare(rankOf(type1), rankOf(type2));
    }
    return c;
  }

  private Object typeOf(Node node)
  {
    Object result = (typeOverrides == null) || (typeOverrides.get(node) == null) ? typeProvider.get(
        node) : typeOverrides.get(node);
    return result == null ? NO_TYPE : result;
  }

  private void setTypeOverride(Node node, Object type)
  {
    if (typeOverrides == null) {
      typeOverrides = Maps.createHashedNodeMap();
    }
    typeOverrides.set(node, type);
  }

  private int rankOf(Object type)
  {
    if (typeRanks == null) {
      return 0;
    }
    if (typeRanks.get(type) == null) {
      typeRanks.setInt(type, nextRank++);
    }
    return typeRanks.getInt(type);
  }

  /**
   * Collections.sort is stable, so types with equal counts keep their first-seen order. Example: A
   * on 3 nodes, B on 5 nodes and untyped on 1 node give B rank 1, A rank 2 and NO_TYPE rank 3.
   */
  private void computeRanks(LayoutGraph graph)
  {
    final List types = new ArrayList();
    final DataMap typeCounts = Maps.createHashedDataMap();

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Object type = typeOf(nc.node());
      if (typeCounts.get(type) != null) {
        typeCounts.setInt(type, typeCounts.getInt(type) + 1);
      } else {
        types.add(type);
        typeCounts.setInt(type, 1);
      }
    }

    Collections.sort(types, new Comparator() {
      public int compare(Object o1, Object o2)
      {
        return -Comparators.compare(typeCounts.getInt(o1), typeCounts.getInt(o2));
      }
    });

    nextRank = 1;
    typeRanks = Maps.createHashedDataMap();
    for (Iterator it = types.iterator(); it.hasNext();) {
      typeRanks.setInt(it.next(), nextRank++);
    }
  }

  /**
   * A typed descendant records its type for its parent. An untyped inner node whose recorded child
   * types form exactly one type takes that type as an override and records it in turn, so it can
   * climb further. Children typed X and X make the node X; X and Y leave it untyped.
   */
  void propagateTypes(Node parent)
  {
    NodeList descendants = TreeUtils.collectDescendants(parent);
    final HashMap childTypes = new HashMap();

    for (NodeCursor cursor = descendants.nodes(); cursor.ok(); cursor.next()) {
      Node v = cursor.node();
      Object type = typeOf(v);
      if (type != NO_TYPE) {
        recordChildType(v, type, childTypes);
      } else if (v.outDegree() > 0) {
        if (childTypes.containsKey(v)) {
          HashSet childset = (HashSet) childTypes.get(v);
          if (childset.size() == 1) {
            type = childset.iterator().next();
            setTypeOverride(v, type);
            recordChildType(v, type, childTypes);
          }
        }
      }
    }
  }

  /**
   * A root has no parent, so its type is not recorded anywhere.
   */
  private void recordChildType(Node v, Object type, HashMap childTypes)
  {
    Node parent = v.inDegree() > 0 ? v.firstInEdge().source() : null;
    if (parent != null) {
      if (!childTypes.containsKey(parent)) {
        childTypes.put(parent, new HashSet());
      }
      ((HashSet) childTypes.get(parent)).add(type);
    }
  }
}
