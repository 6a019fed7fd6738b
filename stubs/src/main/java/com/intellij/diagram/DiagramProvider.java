// Stand-in for the host's diagram provider (extension com.intellij.diagram.Provider): one kind of diagram, with the
// managers of its elements and the models of its diagrams.
package com.intellij.diagram;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.Collection;
import javax.swing.Icon;

public abstract class DiagramProvider<T> {
  public static final ExtensionPointName<DiagramProvider<?>> DIAGRAM_PROVIDER = ExtensionPointName.create("com.intellij.diagram.Provider");
  private static final DiagramColorManager DEFAULT_COLOR_MANAGER = new DiagramColorManager();

  public abstract String getID();

  @SuppressWarnings("rawtypes")
  public abstract DiagramElementManager getElementManager();

  public abstract DiagramVfsResolver<T> getVfsResolver();

  public abstract DiagramDataModel<T> createDataModel(Project project, T element, VirtualFile file, DiagramPresentationModel presentationModel);

  public String getPresentableName() {
    return getID();
  }

  public String getActionName(boolean isPopup) {
    return getPresentableName();
  }

  public Icon getActionIcon(boolean isPopup) {
    return null;
  }

  /** The name of a diagram of this kind of [element] and [additionalElements]. */
  public String getRefinedPresentableName(Object element, Collection<Object> additionalElements) {
    return getPresentableName();
  }

  public DiagramExtras<T> getExtras() {
    return new DiagramExtras<>();
  }

  public DiagramColorManager getColorManager() {
    return DEFAULT_COLOR_MANAGER;
  }

  public DiagramPresentationModel createPresentationModel(Project project, Graph2D graph) {
    return new DiagramPresentationModel(graph) {
    };
  }

  /** The registered provider of the id, if any. */
  @SuppressWarnings("rawtypes")
  public static DiagramProvider findByID(String id) {
    for (DiagramProvider<?> provider : DIAGRAM_PROVIDER.getExtensionList()) {
      if (provider.getID().equals(id)) return provider;
    }
    return null;
  }
}
