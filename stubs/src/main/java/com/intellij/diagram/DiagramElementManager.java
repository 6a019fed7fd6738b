// Stand-in for the host's diagram element manager: titles of a provider's elements and the items (members) they show.
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.DataContext;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public interface DiagramElementManager<T> {
  String getElementTitle(T element);

  boolean canBeBuiltFrom(Object element);

  /** The element the data context is about, if this manager's diagrams are built from it. */
  default T findInDataContext(DataContext context) {
    return null;
  }

  /** Further elements of the data context the diagram may show. */
  default Collection<T> findElementsInDataContext(DataContext context) {
    return Collections.emptyList();
  }

  /** The title of the diagram editor of [element]: its title. */
  default String getEditorTitle(T element, Collection<Object> additionalElements) {
    return element == null ? null : getElementTitle(element);
  }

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
