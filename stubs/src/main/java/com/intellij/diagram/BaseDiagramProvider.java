// Stand-in for the host's base of diagram providers: the extras, visibility levels and node contents of a kind.
package com.intellij.diagram;

public abstract class BaseDiagramProvider<T> extends DiagramProvider<T> {
  /** The levels the diagram's elements may be shown at; null when it has none. */
  public DiagramVisibilityManager createVisibilityManager() {
    return null;
  }

  public DiagramNodeContentManager getNodeContentManager() {
    return createNodeContentManager();
  }

  public DiagramNodeContentManager createNodeContentManager() {
    return new DiagramNodeContentManager() {
    };
  }
}
