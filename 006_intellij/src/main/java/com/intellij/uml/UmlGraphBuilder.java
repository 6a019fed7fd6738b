/*
 * Keeps a graph view in step with a diagram data model, which it wraps in DiagramDataModelWrapper
 * for the base graph builder. The builder registers itself as its own graph-builder listener, so
 * each non-zoom action it performs copies a full snapshot to the other diagram editors open on the
 * same file. Updates are requested through a query object from queryUpdate. That object is sealed
 * when run, then dispatched to a synchronous or asynchronous path that can refresh the
 * presentation, reload data and relayout. The provider, editor, popup and editor file live in user
 * data, and the methods that read them depend on that data being put first.
 */
package com.intellij.uml;

import com.intellij.concurrency.ThreadContext;
import com.intellij.diagnostic.Checks;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramDataKeys;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramDataModelWrapper;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramFileEditor;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.state.DiagramEdgeIdentity;
import com.intellij.diagram.state.DiagramFullSnapshot;
import com.intellij.diagram.state.DiagramLayoutSnapshot;
import com.intellij.diagram.state.DiagramNodeIdentity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.impl.UndoManagerImpl;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.command.undo.DocumentReferenceManager;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.graph.GraphDataKeys;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphIdentifiable;
import com.intellij.openapi.graph.builder.event.GraphBuilderEvent;
import com.intellij.openapi.graph.builder.event.GraphBuilderListener;
import com.intellij.openapi.graph.builder.util.NodeFactory;
import com.intellij.openapi.graph.impl.builder.GraphBuilderImpl;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.NodeLayout;
import com.intellij.openapi.graph.services.GraphCanvasLocationService;
import com.intellij.openapi.graph.services.GraphExportService;
import com.intellij.openapi.graph.services.GraphLayoutService;
import com.intellij.openapi.graph.threading.GraphThreadingType;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.uml.undo.UmlRefactoringElementListenerProvider;
import com.intellij.util.ArrayUtil;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UmlGraphBuilder extends GraphBuilderImpl<DiagramNode<?>, DiagramEdge<?>>
  implements GraphBuilderListener, DiagramBuilder, DocumentListener {
  /**
   * Use {@link DiagramDataKeys#EDITOR_FILE}.
   */
  @Deprecated(forRemoval = true)
  public static final @NotNull Key<VirtualFile> EDITOR_FILE = Key.create("diagram.editor.file");

  /**
   * Read by the synchronous and asynchronous update paths, which may run off the event thread, so
   * it is volatile; set by setPopup or setPopupMode.
   */
  private volatile boolean myPopupMode;

  protected UmlGraphBuilder(@NotNull Project project,
                            @NotNull Graph2D graph,
                            @NotNull Graph2DView view,
                            @NotNull DiagramDataModel<?> dataModel,
                            @NotNull GraphThreadingType threadingType,
                            @NotNull DiagramPresentationModel presentationModel) {
    // getDataModel casts getGraphDataModel back to DiagramDataModelWrapper, and that cast holds
    // only because the model is wrapped here.
    super(project, graph, view, new DiagramDataModelWrapper(dataModel), presentationModel, threadingType, null);
    presentationModel.setGraphBuilder(this);
    // The builder listens to its own events, with itself as the parent disposable; actionPerformed
    // then propagates its own actions to sibling editors.
    addGraphBuilderListener(this, this);

    // Refactoring hookup and document tracking are set up only for models that report themselves
    // as PSI listeners.
    if (dataModel.isPsiListener()) {
      UmlRefactoringElementListenerProvider.getInstance(project).addBuilder(this);

      // When a document of this project changes inside a command, its PSI file is valid and part
      // of the diagram data, and the diagram editor is the selected one, the diagram's editor file
      // is added to the command's affected files. Undo of that command then also covers the
      // diagram file.
      DocumentListener documentListener = new DocumentListener() {
        @Override
        public void documentChanged(@NotNull DocumentEvent e) {
          VirtualFile editorFile = getEditorFile();
          // Without an editor file there is nothing to attach to a command, so every change is
          // ignored until EDITOR_FILE is set.
          if (editorFile == null) return;

          Document document = e.getDocument();
          VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(document);
          // Documents with no backing file give a null project, and project.equals(null) is false,
          // so such documents are skipped.
          Project documentProject = virtualFile == null ? null : ProjectUtil.guessProjectForFile(virtualFile);
          final Project project = getProject();
          if (project.equals(documentProject)) {
            PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);

            // Undo-transparent actions are not treated as commands that affect the diagram file.
            if (!CommandProcessor.getInstance().isUndoTransparentActionInProgress()) {
              if (CommandProcessor.getInstance().getCurrentCommand() != null &&
                  psiFile != null && psiFile.isValid() && getDataModel().hasFile(psiFile) && isDiagramEditorActive()) {
                CommandProcessor.getInstance().addAffectedFiles(project, editorFile);
              }
            }
          }
        }
      };
      // Registered with this builder as the parent disposable, so the multicaster drops the
      // listener when the builder is disposed.
      EditorFactory.getInstance().getEventMulticaster().addDocumentListener(documentListener, this);
    }
  }

  private boolean isDiagramEditorActive() {
    return ArrayUtil.contains(getEditor(), FileEditorManager.getInstance(getProject()).getSelectedEditors());
  }

  @Override
  public @NotNull DiagramPresentationModel getGraphPresentationModel() {
    return (DiagramPresentationModel)super.getGraphPresentationModel();
  }

  @Override
  public @NotNull DiagramPresentationModel getPresentationModel() {
    return getGraphPresentationModel();
  }

  @Override
  public @NotNull GraphBuilder<DiagramNode<?>, DiagramEdge<?>> getGraphBuilder() {
    return this;
  }

  /**
   * In print or export mode the default scheme is used, so exported output does not follow the
   * user's global scheme.
   */
  @Override
  public @NotNull EditorColorsScheme getColorScheme() {
    if (GraphExportService.getInstance().isPrintMode()) {
      return EditorColorsManager.getInstance().getScheme(EditorColorsScheme.getDefaultSchemeName());
    }
    else {
      return EditorColorsManager.getInstance().getGlobalScheme();
    }
  }

  @Override
  public boolean doAllowEdgeCreation() {
    return getEditMode().doAllowEdgeCreation();
  }

  @Override
  public void setAllowEdgeCreation(boolean allow) {
    getEditMode().allowEdgeCreation(allow);
  }

  @Override
  public @NotNull DiagramDataModel<?> getDataModel() {
    return ((DiagramDataModelWrapper)getGraphDataModel()).getModel();
  }

  @Override
  public @NotNull DiagramProvider<?> getProvider() {
    // The provider must have been put under UML_PROVIDER first. The assert fires only when
    // assertions are enabled; otherwise null is returned despite the NotNull annotation.
    DiagramProvider provider = getUserData(DiagramDataKeys.UML_PROVIDER);
    assert provider != null : "Forget to add uml provider to the user data";

    return provider;
  }

  @Override
  public @Nullable DiagramFileEditor getEditor() {
    return getUserData(DiagramDataKeys.UML_FILE_EDITOR);
  }

  @Override
  public void setEditor(@NotNull DiagramFileEditor editor) {
    // The editor is stored under both the graph-level and the diagram-level key, and it gets a
    // back-reference to this builder, so lookups from either side find each other.
    putUserData(GraphDataKeys.GRAPH_FILE_EDITOR, editor);
    putUserData(DiagramDataKeys.UML_FILE_EDITOR, editor);
    editor.putUserData(DiagramDataKeys.GRAPH_BUILDER, this);
  }

  @Override
  public @Nullable DocumentReference getDocumentReference() {
    // Returns null when no editor is set or its original file is no longer valid; dispose uses the
    // result to invalidate undo actions.
    final DiagramFileEditor editor = getEditor();
    if (editor != null) {
      final VirtualFile file = editor.getOriginalVirtualFile();
      if (file.isValid()) {
        return DocumentReferenceManager.getInstance().create(file);
      }
    }

    return null;
  }

  @Override
  public void beforeActionPerformed(@NotNull GraphBuilder builder, @NotNull GraphBuilderEvent event) {
  }

  @Override
  public void actionPerformed(@NotNull GraphBuilder builder, @NotNull GraphBuilderEvent event) {
    // Zoom-only changes are not propagated to other editors.
    if (event == GraphBuilderEvent.ZOOM_CHANGED) return;

    // Only actions of this builder itself are forwarded; events reported for other builders are
    // ignored.
    if (this == builder) {
      notifyOtherBuilders();
    }
  }

  @Override
  public void notifyOtherBuilders() {
    VirtualFile file = getEditorFile();
    if (file == null) return;

    FileEditor[] editors = FileEditorManager.getInstance(getProject()).getAllEditors(file);
    // With fewer than two editors on the file, only this diagram is open and there is nothing to
    // synchronise.
    if (editors.length < 2) {
      return;
    }

    // The snapshot is taken right away on the calling thread, before invokeLater, so it captures
    // the state at the time of the action rather than when the later task runs.
    DiagramFullSnapshot snapshot = DiagramFullSnapshot.Factory.getInstance().makeSnapshot(this);
    ApplicationManager.getApplication().invokeLater(() -> {
      // TODO: consider thread safety
      for (final FileEditor editor : editors) {
        if (editor instanceof UmlFileEditorImpl) {
          DiagramBuilder anotherBuilder = ((UmlFileEditorImpl)editor).getModelBuilder();
          // This builder is skipped. Each other UML editor gets the snapshot restored
          // asynchronously, followed by a presentation update once the restore finishes.
          if (anotherBuilder != this) {
            snapshot.restoreAsync(anotherBuilder).thenRunAsync(ThreadContext.captureThreadContext(() -> {
              anotherBuilder.queryUpdate().withPresentationUpdate().run();
            }));
          }
        }
      }
    });
  }

  @Override
  public @NotNull DiagramUpdateQueryParams queryUpdate() {
    return new DiagramUpdateQueryParamsImpl();
  }

  /**
   * With data reload, everything goes through update, which also handles the presentation refresh
   * and the layouter. Otherwise the presentation is refreshed only on request, then the view is
   * updated. Example: queryUpdate().withPresentationUpdate().run() has reload false, so it calls
   * presentation update, then updateView(null, empty list).
   */
  protected void runUpdate(@NotNull DiagramUpdateQueryParamsImpl params) {
    if (params.doReloadData()) {
      update(params.doPresentationUpdate(), params.getLayouter(), params.getNodesForSizeUpdate());
    }
    else {
      if (params.doPresentationUpdate()) {
        getGraphPresentationModel().update();
      }

      updateView(params.getLayouter(), params.getNodesForSizeUpdate());
    }
  }

  /**
   * Asynchronous counterpart of runUpdate. Without reload, the presentation refresh runs as a
   * graph action on the action executor, and updateViewAsync is composed after it completes.
   */
  protected @NotNull CompletableFuture<Void> runUpdateAsync(@NotNull DiagramUpdateQueryParamsImpl params)  {
    if (params.doReloadData()) {
      CompletableFuture future = updateAsync(params.doPresentationUpdate(), params.getLayouter(), params.getNodesForSizeUpdate());

      return future;
    }
    else {
      CompletableFuture future = getGraphBuilder().getActionExecutor().runGraphActionAsync(() -> {
        if (params.doPresentationUpdate()) {
          getGraphPresentationModel().update();
        }

      }).thenComposeAsync(ThreadContext.captureThreadContext(__ -> {
        return updateViewAsync(params.getLayouter(), params.getNodesForSizeUpdate());
      }));

      return future;
    }
  }

  @Override
  public void updateRealizers(boolean updateAllNodes) {
    super.updateRealizers(updateAllNodes);
    // After the base realizer update, the provider's colour manager sets the hot spot, edge
    // selection and bend selection colours; these setters are static, so every realizer shares
    // them.
    DiagramColorManager colorManager = getProvider().getColorManager();
    NodeRealizer.Statics.setHotSpotColor(colorManager.getHotSpotColor(this));
    EdgeRealizer.Statics.setSelectionColor(colorManager.getEdgeSelectionColor(this));
    EdgeRealizer.Statics.setHighlightedBendColor(colorManager.getBendSelectionColor(this));
  }

  @Override
  @RequiresEdt
  public void update(boolean increaseModTrackerCounter, boolean updateLayout) {
    ThreadingAssertions.assertEventDispatchThread();
    // Example: update(true, true) uses the current layouter from the presentation settings;
    // update(x, false) passes null, so the graph is rebuilt without relayout or view refresh.
    update(increaseModTrackerCounter, updateLayout ? getPresentationModel().getSettings().getCurrentLayouter() : null, Collections.emptyList());
  }

  protected void update(boolean increaseModTrackerCounter,
               @Nullable Layouter layouter,
               @NotNull Collection<DiagramNode<?>> nodesForSizeUpdate) {
    // Must run on the graph thread of the action executor.
    getGraphBuilder().getActionExecutor().assertGraphThread();
    if (increaseModTrackerCounter) {
      getGraphPresentationModel().update();
    }
    
    // TODO: Why do we take snapshot in update here?
    DiagramLayoutSnapshot currentLayout = DiagramLayoutSnapshot.Factory.getInstance().makeSnapshot(this);
    updateGraph(false, nodesForSizeUpdate);
    currentLayout.restore(this);
    
    if (layouter != null) {
      relayout(layouter);

      // In popup mode the popup is resized to fit the relaid graph, but only while it exists and
      // is not disposed.
      if (isPopupMode()) {
          JBPopup popup = getUserData(DiagramDataKeys.UML_POPUP);
          if (popup != null && !popup.isDisposed()) {
            GraphCanvasLocationService.getInstance().setBestPopupSizeForGraph(popup, this);
          }   
      }

      // Views are refreshed only on the relayout branch.
      getGraph().updateViews();
    }
  }

  /**
   * Asynchronous counterpart of {@link #update(boolean, Layouter, Collection)}.
   */
  @NotNull
  protected CompletableFuture<Void> updateAsync(boolean increaseModTrackerCounter,
                                                @Nullable Layouter layouter,
                                                @NotNull Collection<DiagramNode<?>> nodesForSizeUpdate) {
    // Without an executor, supplyAsync runs the first stage on the common pool; the captured
    // thread context is carried into each stage. Unlike the synchronous path, the layouter is
    // passed to updateGraphAsync. Popup sizing and the view refresh also run whether or not a
    // layouter was given.
    CompletableFuture future = CompletableFuture.supplyAsync(ThreadContext.captureThreadContext(new Supplier<DiagramLayoutSnapshot>() {
      @Override
      public DiagramLayoutSnapshot get() {
        if (increaseModTrackerCounter) {
          getGraphPresentationModel().update();
        }

        return DiagramLayoutSnapshot.Factory.getInstance().makeSnapshot(UmlGraphBuilder.this);
      }
    })).thenComposeAsync(ThreadContext.captureThreadContext(currentLayout -> {
      return updateGraphAsync(layouter, nodesForSizeUpdate);
    })).thenRunAsync(ThreadContext.captureThreadContext(() -> {
      if (isPopupMode()) {
        JBPopup popup = getUserData(DiagramDataKeys.UML_POPUP);
        if (popup != null && !popup.isDisposed()) {
          GraphCanvasLocationService.getInstance().setBestPopupSizeForGraph(popup, this);
        }
      }

      this.getGraph().updateViews();
    }));

    return future;
  }

  @Override
  public boolean isPopupMode() {
    return myPopupMode;
  }

  @Override
  public @Nullable JBPopup getPopup() {
    return getUserData(DiagramDataKeys.UML_POPUP);
  }

  @Override
  public void setPopup(@NotNull JBPopup popup) {
    putUserData(DiagramDataKeys.UML_POPUP, popup);
    // Storing a popup also turns popup mode on; calling setPopupMode(false) alone leaves the popup
    // in user data.
    setPopupMode(true);
  }

  public void setPopupMode(boolean popupMode) {
    myPopupMode = popupMode;
  }

  @Override
  @RequiresEdt
  public void relayout() {
    ThreadingAssertions.assertEventDispatchThread();
    // Uses the layout service's default query, with no explicit layouter, and requires the event
    // dispatch thread.
    GraphLayoutService.getInstance().queryLayout(this).run();
  }

  protected void relayout(@NotNull Layouter layouter) {
    GraphLayoutService.getInstance().queryLayout(this).withLayouter(layouter).run();
  }

  protected @NotNull CompletableFuture<Void> relayoutAsync(@NotNull Layouter layouter) {
    // Returns the layout service's future, so callers can chain work after the layout completes.
    CompletableFuture future = GraphLayoutService.getInstance().queryLayout(this).withLayouter(layouter).runAsync();
    return future;
  }

  @Override
  public void createDraggedNode(@NotNull DiagramNode node, @Nullable String nodeName, @NotNull Point point) {
    // The node is created inside a write action on the graph thread. The data model is then
    // refreshed, and if a graph node came back, its layout is moved to the drop point.
    getActionExecutor().assertGraphThread();
    Node nodeObj =
      (Node)getActionExecutor().computeWriteAction(() -> NodeFactory.getInstance().createDraggedNode(this, node, node.getTooltip(), point));
    getDataModel().refreshDataModel();
    if (nodeObj != null) {
      NodeLayout nodeLayout = getGraph().getNodeLayout(nodeObj);
      if (nodeLayout != null) {
        nodeLayout.setLocation(point.x, point.y);
      }
    }
  }

  public @Nullable VirtualFile getEditorFile() {
    return getUserData(DiagramDataKeys.EDITOR_FILE);
  }

  @Override
  public void dispose() {
    // The reference is obtained while the editor is still in user data. Undo actions for the
    // diagram document and stored diagram snapshots are invalidated before the base class disposes
    // the builder.
    final DocumentReference ref = getDocumentReference();
    if (ref != null) {
      ((UndoManagerImpl)UndoManager.getInstance(getProject())).invalidateActionsFor(ref);
    }

    DiagramState.invalidateSnapshotsFor(this);
    super.dispose();
  }

  @Override
  public void requestFocus() {
    IdeFocusManager.getInstance(getProject()).requestFocus(getView().getCanvasComponent(), true);
  }

  @Override
  public @NotNull GraphIdentifiable.Node.Identity getNodeIdentity(@NotNull Node node) {
    final DiagramNode<?> modelNode = (DiagramNode<?>)getNodeObject(node);
    // Nodes backed by a model node get an identity derived from that node; any other graph node
    // falls back to an identity of the graph node itself.
    return modelNode != null ? DiagramNodeIdentity.of(modelNode) : new GraphIdentifiable.Node.OfGraphNode(node);
  }

  public @NotNull GraphIdentifiable.Edge.Identity getEdgeIdentity(@NotNull Edge edge) {
    final DiagramEdge<?> modelEdge = (DiagramEdge<?>)getEdgeObject(edge);
    return modelEdge != null ? DiagramEdgeIdentity.of(modelEdge) : new GraphIdentifiable.Edge.OfGraphEdge(edge);
  }

  @Override
  public String toString() {
    return "UmlGraphBuilder@" + hashCode();
  }

  /**
   * One-shot set of update options. Every with* call checks the sealed flag, and run, runAsync and
   * endQuery set it, so configuring again after any of them fails that check. Example:
   * withDataReload().withRelayout().run() reloads data, then relayouts with the current layouter.
   */
  private class DiagramUpdateQueryParamsImpl implements DiagramUpdateQueryParams {
    private boolean myDoReloadData;
    private boolean myDoPresentationUpdate;
    private boolean myDoNodePresentationsUpdate;
    private @Nullable Layouter myLayouter;
    private final @NotNull List<DiagramNode<?>> myNodesForSizeUpdate = new ArrayList<>();
    private boolean mySealed;

    @Override
    public @NotNull DiagramUpdateQueryParamsImpl withDataReload() {
      Checks.check(!mySealed);
      myDoReloadData = true;
      return this;
    }

    @Override
    public @NotNull DiagramUpdateQueryParamsImpl withRelayout() {
      Checks.check(!mySealed);
      // The layouter is read when this method is called, not when the query runs, so later changes
      // to the settings do not affect this query.
      myLayouter = getGraphPresentationModel().getSettings().getCurrentLayouter();
      return this;
    }

    @Override
    public @NotNull DiagramUpdateQueryParamsImpl withRelayout(@NotNull Layouter layouter) {
      Checks.check(!mySealed);
      myLayouter = layouter;
      return this;
    }

    @Override
    public @NotNull DiagramUpdateQueryParamsImpl withPresentationUpdate() {
      Checks.check(!mySealed);
      myDoPresentationUpdate = true;
      return this;
    }

    @Override
    public @NotNull DiagramUpdateQueryParams withNodePresentationsUpdate(boolean updateNodePresentations) {
      Checks.check(!mySealed);
      myDoNodePresentationsUpdate = updateNodePresentations;
      return this;
    }

    @Override
    public @NotNull DiagramUpdateQueryParamsImpl withAllNodeSizeUpdate() {
      Checks.check(!mySealed);
      // Node objects are read under a read action and appended. The list only accumulates, so
      // combining this with withNodeSizeUpdate can add the same node twice.
      ContainerUtil.addAll(myNodesForSizeUpdate, ReadAction.compute(() -> getNodeObjects()));
      return this;
    }

    @Override
    public @NotNull DiagramUpdateQueryParams withNodeSizeUpdate(DiagramNode<?> @NotNull ... nodesForSizeUpdate) {
      Checks.check(!mySealed);
      ContainerUtil.addAll(myNodesForSizeUpdate, nodesForSizeUpdate);
      return this;
    }

    @Override
    public boolean doReloadData() {
      return myDoReloadData;
    }

    @Override
    public boolean doPresentationUpdate() {
      return myDoPresentationUpdate;
    }

    @Override
    public boolean doUpdateNodePresentations() {
      return myDoNodePresentationsUpdate;
    }

    @Override
    public @NotNull List<DiagramNode<?>> getNodesForSizeUpdate() {
      return myNodesForSizeUpdate;
    }

    @Override
    public @Nullable Layouter getLayouter() {
      return myLayouter;
    }

    @Override
    public void run() {
      // Sealing happens before the update runs, so the parameters cannot change while runUpdate
      // reads them.
      endQuery();
      runUpdate(this);
    }

    @Override
    public @NotNull CompletableFuture<Void> runAsync() {
      endQuery();
      // Failures are logged through Futures.logIfFailed, and the returned future still completes
      // exceptionally for callers.
      CompletableFuture future = runUpdateAsync(this).whenComplete(Futures.logIfFailed(UmlGraphBuilder.class));
      return future;
    }

    @Override
    public @NotNull DiagramUpdateQueryParams endQuery() {
      // Can also be called directly to freeze the parameters without running them.
      mySealed = true;
      return this;
    }
  }
}
