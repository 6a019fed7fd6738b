// Stand-in for the host's diagram provider: one kind of diagram, with the manager of its elements.
package com.intellij.diagram;

public abstract class DiagramProvider<T> {
  public abstract String getID();

  private static final DiagramColorManager DEFAULT_COLOR_MANAGER = new DiagramColorManager();

  public abstract DiagramElementManager<T> getElementManager();

  public abstract DiagramVfsResolver<T> getVfsResolver();

  public DiagramColorManager getColorManager() {
    return DEFAULT_COLOR_MANAGER;
  }
}
