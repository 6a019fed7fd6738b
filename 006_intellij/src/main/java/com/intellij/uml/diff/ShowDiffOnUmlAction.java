/*
 * Shows the changes of one VCS revision as a diff diagram in a non-modal dialog. update enables
 * the action only when exactly one file revision is selected, the selected file has a parent
 * directory, and that directory's VCS offers committed changes. That capability is cached per VCS
 * name in SUPPORTED. show loads the committed change list for the revision. If the list is too
 * large, show returns a runnable that reports an error; otherwise it defers to the base popup
 * flow. showReadyDiagram lays out the built diagram and sizes the dialog to the graph. It ties the
 * builder's lifetime to the dialog and closes the dialog when a DiagramChangesProvider that the
 * diagram uses is unloaded.
 */
package com.intellij.uml.diff;

import com.intellij.CommonBundle;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramChangesProvider;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.settings.DiagramConfiguration;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.graph.services.GraphCanvasLocationService;
import com.intellij.openapi.graph.services.GraphLayoutService;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.history.VcsFileRevision;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vcs.versionBrowser.CommittedChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.PaintingParent;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.uml.UmlVirtualFileSystem;
import com.intellij.uml.components.UmlGraphZoomableViewport;
import com.intellij.uml.core.actions.ShowDiagramPopup;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StartupUiUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.swing.JComponent;
import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>This action presumes that the selected element is a {@link UmlDiffElement} instance.</p>
 */
class ShowDiffOnUmlAction extends ShowDiagramPopup {

  /**
   * Upper limit of changes per diagram, also used by ShowChangesAction; both compare with >, so
   * exactly 50 changes are allowed.
   */
  public static final int MAX_CHANGES = 50;

  /**
   * Maps a VCS name to whether its getCommittedChangesProvider returned non-null; filled lazily in
   * update and never cleared.
   */
  private static final Map<String, Boolean> SUPPORTED = new HashMap<>();

  @Override
  public DiagramProvider<?> getForcedProvider() {
    return DiffUmlProvider.INSTANCE;
  }

  @NotNull
  @Override
  @NonNls
  public String getFeatureId() {
    return "diagrams.show.diff";
  }

  @NotNull
  @Override
  protected String getTitle(@NotNull Project project,
                            @Nullable Object element,
                            @NotNull DiagramProvider<Object> provider,
                            @NotNull DiagramState presentation,
                            @NotNull Collection<Object> additionalElements) {
    // Expects a UmlDiffElement; a null element fails in requireNonNull before the cast.
    final VcsRevisionNumber revision = ((UmlDiffElement)Objects.requireNonNull(element)).getRevision().getRevisionNumber();
    return DiagramBundle.message("changes.for.revision.0", revision.asString());
  }

  @Override
  public void update(@NotNull final AnActionEvent e) {
    VcsFileRevision[] revisions = e.getData(VcsDataKeys.VCS_FILE_REVISIONS);
    VirtualFile virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE);
    VirtualFile dir = virtualFile != null ? virtualFile.getParent() : null;
    final Project prj = e.getProject();
    // All of these must hold: a project, a parent directory, exactly one non-null revision, and no
    // indexing; any miss falls through to disabled.
    if (prj != null && dir != null && revisions != null && revisions.length == 1 && revisions[0] != null && !DumbService.isDumb(prj)) {
      final AbstractVcs vcs = ProjectLevelVcsManager.getInstance(prj).getVcsFor(dir);
      if (vcs != null) {
        final String name = vcs.getName();
        if (!SUPPORTED.containsKey(name)) { //We don't want to call this method multiple times
          try {
            SUPPORTED.put(name, vcs.getCommittedChangesProvider() != null);
          }
          catch (Exception ex) {
            // A thrown exception counts as unsupported and is cached too, so the probe is not
            // repeated for that VCS.
            SUPPORTED.put(name, false);
          }
        }
        // The key is present here, because it was either found or just put above.
        e.getPresentation().setEnabled(SUPPORTED.get(name));
        return;
      }
    }
    e.getPresentation().setEnabled(false);
  }

  @Nullable
  @Override
  protected Runnable show(@NotNull Project project,
                          @NotNull DiagramProvider<Object> provider,
                          @Nullable Object element,
                          @NotNull Collection<Object> wrappers,
                          @NotNull final RelativePoint point) {
    if (element instanceof UmlDiffElement) {
      UmlDiffElement diffElement = (UmlDiffElement)element;
      // A null list skips the size check and lets the base flow proceed.
      CommittedChangeList list = diffElement.getVcs().loadRevisions(diffElement.getInitialVirtualFile(), diffElement.getRevision().getRevisionNumber());

      if (list != null) {
        Collection<Change> changes = list.getChanges();
        // Null changes are treated like too many. The error is returned as a runnable for the
        // caller to run, not shown here.
        if (changes == null || changes.size() > MAX_CHANGES) {
          return () -> Messages.showErrorDialog(DiagramBundle.message("dialog.message.can.t.show.more.than.0.changes.at.one.diagram", MAX_CHANGES), CommonBundle.getErrorTitle());
        }
      }
    }
    // Elements that are not a UmlDiffElement go straight to the base class.
    return super.show(project, provider, element, wrappers, point);
  }

  @NotNull
  @Override
  public CompletionStage<Void> showReadyDiagram(@Nullable Object wrapper,
                                               @NotNull Collection<Object> additionalWrappers,
                                               @NotNull final DiagramBuilder builder,
                                               @NotNull final UmlVirtualFileSystem.UmlVirtualFile file,
                                               @NotNull final RelativePoint point) {

    // All diagram and dialog setup runs inside one async write action; the returned stage
    // completes when it finishes.
    return Futures.<Void>runWriteActionAsync(() -> {
      final UmlGraphZoomableViewport viewport = new UmlGraphZoomableViewport(builder);
      // The title is computed up front so the dialog's initializer below can use it.
      final String title = getTitle(builder.getProject(), wrapper, (DiagramProvider)builder.getProvider(), builder.getPresentation(), additionalWrappers);
      updateAfterCategoryChange(builder);
      builder.getGraphBuilder().fitContent(true);
      builder.getGraphBuilder().setZoom(1);
      // Measured after fitting and resetting the zoom to 1. After showing, the dialog is sized 20
      // px wider and 40 px taller than this, e.g. 600x400 gives 620x440.
      Dimension size = GraphCanvasLocationService.getInstance().calcGraphSize(builder.getGraphBuilder());
      final DialogWrapper dialog = new DialogWrapper(builder.getProject()) {
        {
          // init builds the panels through the overrides below. setModal(false) keeps the IDE
          // usable while the dialog is open. Registering the builder under the dialog's disposable
          // disposes the builder when the dialog closes.
          super.init();
          setTitle(title);
          setModal(false);
          Disposer.register(getDisposable(), builder);
        }

        @Override
        protected JComponent createCenterPanel() {
          return new PaintingParent.Wrapper(viewport) {
            @Override
            public void paint(Graphics g) {
              if (StartupUiUtil.isUnderDarcula()) {
              }
              super.paint(g);
            }
          };
        }

        @Override
        protected Border createContentPaneBorder() {
          return JBUI.Borders.empty();
        }

        @Override
        public JComponent getPreferredFocusedComponent() {
          return builder.getView().getCanvasComponent();
        }

        @Override
        protected JComponent createSouthPanel() {
          // No south panel, so the dialog has no OK or Cancel buttons.
          return null;
        }

        @Override
        protected void dispose() {
          // Guarded because the builder may already have been disposed through the dialog's
          // disposable.
          if (!Disposer.isDisposed(builder)) {
            Disposer.dispose(builder);
          }
          close(DialogWrapper.CANCEL_EXIT_CODE);
          super.dispose();
        }
      };
      // Close the dialog if a change provider backing this diagram gets unloaded
      DiagramChangesProvider.EP.addExtensionPointListener(new ExtensionPointListener<>() {
        @Override
        public void extensionRemoved(@NotNull final DiagramChangesProvider extension, @NotNull PluginDescriptor pluginDescriptor) {
          // The listener is registered with the builder as parent disposable, so it goes away with
          // the diagram. The cast expects the data model of this provider to be a
          // DiffUmlDataModel.
          DiffUmlDataModel model = (DiffUmlDataModel)builder.getDataModel();
          if (model.containsChangeProvider(extension)) {
            dialog.doCancelAction();
          }
        }
      }, builder);
      dialog.show();
      dialog.setSize(size.width + 20, size.height + 40);
      dialog.validate();
      // Reapplied after showing and resizing, so the view ends at the same zoom the size was
      // measured with.
      builder.getGraphBuilder().setZoom(1);
    });
  }

  /**
   * Rebuilds the graph from the model and runs the layout at once through run(). It fits the
   * content only if the configuration asks for it, then refreshes the view; here it is called
   * before the dialog exists.
   */
  private static void updateAfterCategoryChange(final DiagramBuilder builder) {
    builder.updateGraph();
    GraphLayoutService.getInstance().queryLayout(builder.getGraphBuilder()).run();
    if (DiagramConfiguration.getInstance().doFitContentAfterLayout()) {
      builder.getGraphBuilder().fitContent(true);
    }
    builder.getGraphBuilder().updateView();
  }
}
