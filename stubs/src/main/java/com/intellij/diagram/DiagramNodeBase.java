// Stand-in for the host's base of diagram nodes: the title comes from the provider's element manager.
package com.intellij.diagram;

public abstract class DiagramNodeBase<T> implements DiagramNode<T> {
  private final DiagramProvider<?> myProvider;

  protected DiagramNodeBase(DiagramProvider<?> provider) {
    myProvider = provider;
  }

  public DiagramProvider<?> getProvider() {
    return myProvider;
  }

  @Override
  public String getPresentableTitle() {
    @SuppressWarnings("unchecked") DiagramElementManager<T> manager = (DiagramElementManager<T>)myProvider.getElementManager();
    return manager.getElementTitle(getIdentifyingElement());
  }

  @Override
  public String getIconAsText() {
    return null;
  }
}
