// Stand-in for the host's diagram node: an element of a diagram with its title, tooltip and icon.
package com.intellij.diagram;

import javax.swing.Icon;

public interface DiagramNode<T> {
  T getIdentifyingElement();

  String getTooltip();

  Icon getIcon();

  String getPresentableTitle();

  /** The element's kind as text, as the node's icon shows it; null when it has none. */
  String getIconAsText();
}
