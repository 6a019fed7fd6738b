// Stand-in for the host's diagram provider (extension com.intellij.diagram.Provider): one kind of diagram, with the
// managers of its elements and the models of its diagrams.
package com.intellij.diagram;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class DiagramProvider<T> {
  public static final ExtensionPointName<DiagramProvider<?>> EP_NAME = ExtensionPointName.create("com.intellij.diagram.Provider");
  private static final DiagramColorManager DEFAULT_COLOR_MANAGER = new DiagramColorManager();

  public abstract String getID();

  public abstract DiagramElementManager<T> getElementManager();

  public abstract DiagramVfsResolver<T> getVfsResolver();

  public abstract DiagramDataModel<T> createDataModel(Project project, T element, VirtualFile file, DiagramPresentationModel presentationModel);

  public String getPresentableName() {
    return getID();
  }

  public String getActionName(boolean isPopup) {
    return getPresentableName();
  }

  public DiagramColorManager getColorManager() {
    return DEFAULT_COLOR_MANAGER;
  }

  public DiagramPresentationModel createPresentationModel(Project project, Graph2D graph) {
    return new DiagramPresentationModel(graph) {
    };
  }

  /** The registered provider of the id, if any. */
  @SuppressWarnings("unchecked")
  public static <T> DiagramProvider<T> findByID(String id) {
    for (DiagramProvider<?> provider : EP_NAME.getExtensionList()) {
      if (provider.getID().equals(id)) return (DiagramProvider<T>)provider;
    }
    return null;
  }
}
