/*
 * Gives every node an integer rank for its type, where types with more nodes get smaller ranks,
 * and orders nodes by that rank. It falls back to the wrapped comparator on ties or when no type
 * provider exists. Nodes whose type is null share one sentinel type.
 */
package y.layout.organic.substructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.util.Comparators;
import y.util.Maps;

/**
 * Class which assigns each unique item from a {@link DataProvider} an unique
 * value in order to group type classes for layout substructures.
 */
class ProviderComparator extends DelegatingComparator
{
  private static final Object NULL_TYPE = "NodeTypeComparator.NullType";
  private final DataProvider typeProvider;

  ProviderComparator(LayoutGraph graph, DataProvider typeProvider)
  {
    this.typeProvider = assignTypeRanks(graph, typeProvider);
  }

  /**
   * Ranks start at 1 and follow the sorted type list. Because Collections.sort is stable, types
   * with equal node counts keep their first-seen order. Example: A with five nodes seen first, B
   * with two, and null with five give A rank 1, null rank 2 and B rank 3.
   */
  static DataProvider assignTypeRanks(LayoutGraph graph, DataProvider typeProvider)
  {
    if (typeProvider == null) {
      return null;
    }
    final ArrayList typeList = new ArrayList();
    final Map mapping = new HashMap();
    //
    // assign unique numbers to types, ordered by descending number of nodes per type
    //
    NodeCursor nodes = graph.nodes();
    while (nodes.ok()) {
      final Node v = nodes.node();
      Object type = typeProvider.get(v);
      type = type == null ? NULL_TYPE : type;
      NodeList list = (NodeList) mapping.get(type);
      if (list != null) {
        list.add(v);
      } else {
        typeList.add(type);
        mapping.put(type, new NodeList(v));
      }
      nodes.next();
    }
    sortTypesBySize(typeList, mapping);
    final NodeMap typeMap = Maps.createHashedNodeMap();
    int i = 1;
    for (Iterator it = typeList.iterator(); it.hasNext();) {
      Object type = it.next();
      NodeList list = (NodeList) mapping.get(type);
      nodes = list.nodes();
      while (nodes.ok()) {
        typeMap.setInt(nodes.node(), i);
        nodes.next();
      }
      i++;
    }
    return typeMap;
  }

  private static void sortTypesBySize(List comparedTypes, final Map mapping)
  {
    Collections.sort(comparedTypes, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        NodeList nl1 = (NodeList) mapping.get(o1);
        NodeList nl2 = (NodeList) mapping.get(o2);
        // The result is negated so that larger groups sort first.
        return -Comparators.compare(nl1.size(), nl2.size());
      }
    });
  }

  public int compare(Object v, Object u)
  {
    // Without a provider, every pair compares equal here, and the wrapped comparator decides if
    // one is set.
    int res = typeProvider == null ? 0 : Comparators
        .compare(
            typeProvider
            .getInt(v),
            typeProvider
            .getInt(u));
    if (res == 0 && getComparator() != null) {
      return getComparator().compare(v, u);
    }
    return res;
  }
}
