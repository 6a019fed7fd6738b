// Stand-in for the host's diagram element manager: titles of a provider's elements and the items (members) they show.
package com.intellij.diagram;

import java.util.Arrays;
import java.util.List;

public interface DiagramElementManager<T> {
  String getElementTitle(T element);

  boolean canBeBuiltFrom(Object element);

  default Object[] getNodeItems(T element) {
    return new Object[0];
  }

  default String getItemName(T element, Object item, DiagramBuilder builder) {
    return String.valueOf(item);
  }

  default String getItemType(T element, Object item, DiagramBuilder builder) {
    return null;
  }

  default String getItemIconAsText(T element, Object item, DiagramBuilder builder) {
    return null;
  }

  /** The items a node shows. */
  @SuppressWarnings("unchecked")
  static List<Object> getNodeItemsAccordingToCurrentContentSettings(DiagramNode<?> node, DiagramBuilder builder) {
    DiagramElementManager<Object> manager = (DiagramElementManager<Object>)builder.getProvider().getElementManager();
    return Arrays.asList(manager.getNodeItems(node.getIdentifyingElement()));
  }
}
