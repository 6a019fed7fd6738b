// Stand-in for the host's diagram data model: the nodes and edges of one diagram, built by its provider.
package com.intellij.diagram;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.graph.builder.NodeGroupDescriptor;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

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

  public abstract String getNodeName(DiagramNode<?> node);

  public abstract DiagramNode<T> addElement(T element);

  public abstract void refreshDataModel();

  public abstract ModificationTracker getModificationTracker();

  @Override
  public long getModificationCount() {
    return getModificationTracker().getModificationCount();
  }

  /** The group a node is shown in; none here. */
  public NodeGroupDescriptor getGroup(DiagramNode<T> node) {
    return null;
  }

  /** The group a group is shown in; none here. */
  public NodeGroupDescriptor getGroup(NodeGroupDescriptor group) {
    return null;
  }

  public Collection<NodeGroupDescriptor> getGroupNodes() {
    return java.util.Collections.emptyList();
  }

  /** Adds each of the elements as a node; each list holds the node its element became. */
  @SuppressWarnings("unchecked")
  public List<List<DiagramNode<T>>> addMultiNodeElements(List<?> elements) {
    List<List<DiagramNode<T>>> result = new java.util.ArrayList<>();
    for (Object element : elements) {
      DiagramNode<T> node = addElement((T)element);
      if (node != null) result.add(List.of(node));
    }
    return result;
  }

  /** Removes the nodes the user removed; a model that can't remove nodes keeps them. */
  public void removeNodes(Collection<?> nodes) {
  }

  public void removeEdges(Collection<?> edges) {
  }

  public void removeGroupNodes(Collection<?> groupNodes) {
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

  /** Sets the scope the model shows elements of, from [element]. */
  public void setupScopeManager(T element, boolean isRestore) {
  }

  /** Refreshes the model on a pooled thread, under the read lock. */
  public CompletableFuture<Void> refreshDataModelAsync(ProgressIndicator progress) {
    return CompletableFuture.runAsync(() -> ReadAction.run(this::refreshDataModel));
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
