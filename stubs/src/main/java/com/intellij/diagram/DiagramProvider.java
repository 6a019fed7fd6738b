// Stand-in for the host's diagram provider: one kind of diagram, with the manager of its elements.
package com.intellij.diagram;

public abstract class DiagramProvider<T> {
  public abstract String getID();

  public abstract DiagramElementManager<T> getElementManager();
}
