package y.layout;

/**
 * The keys under which a graph carries the label data its layouters consider.
 */
public interface LabelLayoutKeys {
  /** Edge to its {@link LabelLayoutData} array. */
  Object EDGE_LABEL_LAYOUT_KEY = "y.layout.LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY";
  /** Node to its {@link LabelLayoutData} array. */
  Object NODE_LABEL_LAYOUT_KEY = "y.layout.LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY";
  /** Label layout to whether layouters should ignore it. */
  Object IGNORE_LABEL_KEY = "y.layout.LabelLayoutKeys.IGNORE_LABEL_KEY";
}
