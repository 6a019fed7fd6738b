package y.layout.grouping;

/**
 * The keys under which a graph carries its grouping: each node's id, its parent's id and
 * whether it is a group node, plus the insets and minimum sizes of group nodes.
 */
public interface GroupingKeys {
  /** Node to its id. */
  Object NODE_ID_DPKEY = "y.layout.grouping.GroupingKeys.NODE_ID_DPKEY";
  /** Node to the id of its parent group, <code>null</code> at the top level. */
  Object PARENT_NODE_ID_DPKEY = "y.layout.grouping.GroupingKeys.PARENT_NODE_ID_DPKEY";
  /** Node to whether it is a group node. */
  Object GROUP_DPKEY = "y.layout.grouping.GroupingKeys.GROUP_DPKEY";
  /** Group node to its insets. */
  Object GROUP_NODE_INSETS_DPKEY = "y.layout.grouping.GroupingKeys.GROUP_NODE_INSETS_DPKEY";
  /** Group node to its minimum size. */
  Object MINIMUM_NODE_SIZE_DPKEY = "y.layout.grouping.GroupingKeys.MINIMUM_NODE_SIZE_DPKEY";
}
