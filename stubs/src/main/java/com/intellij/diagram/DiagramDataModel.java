// Stand-in for the host's diagram data model: the nodes and edges of one diagram, built by its provider.
package com.intellij.diagram;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import java.util.Collection;

public abstract class DiagramDataModel<T> extends UserDataHolderBase implements Disposable, ModificationTracker {
  private final Project myProject;
  private final DiagramProvider<T> myProvider;
  private volatile boolean myModelInitializationFinished;

  protected DiagramDataModel(Project project, DiagramProvider<T> provider) {
    myProject = project;
    myProvider = provider;
  }

  public abstract Collection<? extends DiagramNode<T>> getNodes();

  public abstract Collection<? extends DiagramEdge<T>> getEdges();

  public abstract String getNodeName(DiagramNode<T> node);

  public abstract DiagramNode<T> addElement(T element);

  public abstract void refreshDataModel();

  public abstract ModificationTracker getModificationTracker();

  @Override
  public long getModificationCount() {
    return getModificationTracker().getModificationCount();
  }

  /** Whether the model follows changes of the code it shows. */
  public boolean isPsiListener() {
    return false;
  }

  /** Whether one of the model's nodes stands for an element of the file. */
  public boolean hasFile(PsiFile file) {
    for (DiagramNode<T> node : getNodes()) {
      if (node.getIdentifyingElement() instanceof PsiElement element && file.equals(element.getContainingFile())) return true;
    }
    return false;
  }

  public Project getProject() {
    return myProject;
  }

  public DiagramProvider<T> getProvider() {
    return myProvider;
  }

  public void setModelInitializationFinished() {
    myModelInitializationFinished = true;
  }

  public boolean isModelInitializationFinished() {
    return myModelInitializationFinished;
  }
}
