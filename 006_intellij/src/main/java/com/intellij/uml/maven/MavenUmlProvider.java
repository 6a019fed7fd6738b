/*
 * Registers the Maven dependency diagram with the diagram framework under the id "MAVEN" and hands
 * the framework the collaborators it asks for. The VFS resolver, color manager, extras and shared
 * node-content manager come from application-level services on each call. The data model,
 * visibility manager, presentation model and the node-content manager from
 * createNodeContentManager are built new on every call. The element manager is one instance per
 * provider and is linked back to this provider the first time it is requested.
 */
package com.intellij.uml.maven;

import com.intellij.diagram.BaseDiagramProvider;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uml.presentation.DiagramSelectionModePresentationModelImpl;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MavenUmlProvider extends BaseDiagramProvider<MavenElement> {
  /**
   * Returned by getID and used by getInstance for lookup, so it must keep matching the letters,
   * digits, underscore and hyphen pattern declared on getID.
   */
  public static final String ID = "MAVEN";
  private final MavenUmlElementManager myElementManager = new MavenUmlElementManager();

  @Override
  public @Pattern("[a-zA-Z0-9_-]*") @NotNull String getID() {
    return ID;
  }

  @Override
  public @NotNull MavenUmlElementManager getElementManager() {
    // Links the element manager to this provider on first access only, so later calls return the
    // same, already linked manager.
    if (myElementManager.getProvider() == null) {
      myElementManager.setUmlProvider(this);
    }
    return myElementManager;
  }

  @Override
  public @NotNull MavenUmlVfsResolver getVfsResolver() {
    return ApplicationManager.getApplication().getService(MavenUmlVfsResolver.class);
  }

  @Override
  public @NotNull String getPresentableName() {
    return UmlMavenBundle.message("maven.uml.presentation");
  }

  @Override
  public @NotNull MavenUmlDataModel createDataModel(@NotNull Project project,
                                                   @Nullable MavenElement element,
                                                   @Nullable VirtualFile file,
                                                   @NotNull DiagramPresentationModel presentationModel) {
    // The file and presentation model are ignored; the model depends only on the project and the
    // element, which may be null.
    return new MavenUmlDataModel(project, element);
  }

  public static DiagramProvider<MavenElement> getInstance() {
    // Looks up the provider registered under ID rather than creating one, so callers get the
    // framework's registered instance.
    return findByID(ID);
  }

  @Override
  public @NotNull DiagramColorManager getColorManager() {
    return ApplicationManager.getApplication().getService(MavenUmlColorManager.class);
  }

  @Override
  public @NotNull MavenUmlExtras getExtras() {
    return ApplicationManager.getApplication().getService(MavenUmlExtras.class);
  }

  @Override
  public @NotNull DiagramVisibilityManager createVisibilityManager() {
    return new MavenUmlVisibilityManager();
  }

  @Override
  public @NotNull String getActionName(boolean isPopup) {
    // The popup flag does not matter: both cases get the same localized action name.
    return UmlMavenBundle.message("maven.uml.action.name");
  }
  
  @Override
  public @NotNull DiagramPresentationModel createPresentationModel(final @NotNull Project project, final @NotNull Graph2D graph) {
    return new DiagramSelectionModePresentationModelImpl(graph, project, this);
  }

  @Override
  public @NotNull DiagramNodeContentManager getNodeContentManager() {
    // Returns the shared application service, while createNodeContentManager below builds a
    // separate instance on each call.
    return ApplicationManager.getApplication().getService(MavenDiagramCategoryManager.class);
  }

  @Override
  public @NotNull DiagramNodeContentManager createNodeContentManager() {
    return new MavenDiagramCategoryManager();
  }
}
