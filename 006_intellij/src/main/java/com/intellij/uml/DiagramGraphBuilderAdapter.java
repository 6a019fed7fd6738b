/*
 * Presents a generic GraphBuilder as a DiagramBuilder. Graph queries, user data, lifecycle, zoom
 * and view calls go straight to the wrapped builder. Delegate node and edge objects of types N and
 * E are wrapped as diagram objects the first time they are asked for, and cached in two
 * bidirectional maps so reverse lookups can recover the delegate object. A diagram object missing
 * from those maps is looked up by casting the delegate to a builder over diagram types. Update
 * queries are wrapped so each requested option is also recorded, and attaching a popup turns on
 * popup mode, which update uses to resize the popup after a relayout.
 */
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramBuilderFactory;
import com.intellij.diagram.DiagramDataKeys;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramFileEditor;
import com.intellij.diagram.DiagramItemOrderingManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeBase;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationships;
import com.intellij.diagram.DiagramScopeManager;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.NodeGroupDescriptor;
import com.intellij.openapi.graph.builder.edges.CollapsedEdge;
import com.intellij.openapi.graph.builder.util.NodeFactory;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.NodeLayout;
import com.intellij.openapi.graph.services.GraphCanvasLocationService;
import com.intellij.openapi.graph.services.GraphExportService;
import com.intellij.openapi.graph.services.GraphLayoutService;
import com.intellij.openapi.graph.threading.GraphActionExecutor;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Adapter to view the GraphBuilder data as the diagram data
 */
final class DiagramGraphBuilderAdapter<N, E> implements DiagramBuilder {
  /**
   * Target of nearly every call here; its user data also holds the editor and popup stored by
   * setEditor and setPopup.
   */
  @NotNull
  private final GraphBuilder<N, E> myDelegate;
  @NotNull
  private final DiagramDataModel<?> myDataModel;
  @NotNull
  private final DiagramPresentationModel myPresentationModel;
  @NotNull
  private final DiagramProvider<?> myProvider;
  /**
   * Converts a delegate node into a diagram node: the caller's function, or MyNodeAdapter when
   * none was given. It is reached only through computeIfAbsent on myNodesMapping, so each delegate
   * node is wrapped once while its entry stays.
   */
  @NotNull
  private final Function<N, DiagramNode<?>> myNodeAdapter;
  @NotNull
  private final Function<E, DiagramEdge<?>> myEdgeAdapter;
  /**
   * Filled lazily by getNodeObject and cachedNode; getNode and getDelegateNode read it in reverse
   * through getKeysByValue. Nothing in this class removes entries.
   */
  @NotNull
  private final BidirectionalMap<N, DiagramNode<?>> myNodesMapping = new BidirectionalMap<>();
  /**
   * Edge counterpart of myNodesMapping, filled by getEdgeObject and read in reverse by getEdge and
   * getDelegateEdge.
   */
  @NotNull
  private final BidirectionalMap<E, DiagramEdge<?>> myEdgesMapping = new BidirectionalMap<>();
  /**
   * Only stored and reported; false until setAllowEdgeCreation changes it.
   */
  private boolean myDoAllowEdgeCreation = false;
  /**
   * Set by setPopup; update reads it to refit the popup after a relayout.
   */
  private boolean myIsPopupMode = false;

  /**
   * Adapter functions are chosen before the models are built, because the models receive this
   * half-built adapter and may look up nodes through it. The data model gets this adapter under
   * GRAPH_BUILDER, and the presentation model gets the delegate's graph and the delegate itself.
   */
  DiagramGraphBuilderAdapter(@NotNull GraphBuilder<N, E> delegate,
                             @NotNull DiagramProvider<?> provider,
                             @Nullable Function<N, DiagramNode<?>> nodeAdapter,
                             @Nullable Function<E, DiagramEdge<?>> edgeAdapter,
                             @Nullable DiagramVisibilityManager visibilityManager,
                             @Nullable DiagramItemOrderingManager orderingManager,
                             @Nullable DiagramScopeManager<?> scopeManager,
                             @Nullable DiagramNodeContentManager nodeContentManager) {
    myDelegate = delegate;
    myProvider = provider;
    // The supplier runs only when nodeAdapter is null, so a caller-supplied function is used
    // unchanged.
    myNodeAdapter = Objects.requireNonNullElseGet(nodeAdapter, this::createDefaultNodeAdapter);
    myEdgeAdapter = Objects.requireNonNullElseGet(edgeAdapter, this::createDefaultEdgeAdapter);
    myDataModel = new DiagramGraphBuilderDataModelAdapter<>(this, provider, visibilityManager, orderingManager, scopeManager, nodeContentManager);
    myDataModel.putUserData(DiagramDataKeys.GRAPH_BUILDER, this);
    myPresentationModel = new DiagramGraphBuilderPresentationModelAdapter<>(this, delegate.getGraph());
    myPresentationModel.setGraphBuilder(delegate);
  }

  /**
   * Inner-class instance, so each wrapper can reach myProvider and myDelegate.
   */
  private @NotNull Function<N, DiagramNode<?>> createDefaultNodeAdapter() {
    return element -> this.new MyNodeAdapter(element);
  }

  private @NotNull Function<E, DiagramEdge<?>> createDefaultEdgeAdapter() {
    return edge -> this.new MyEdgeAdapter(edge);
  }

  public @NotNull GraphBuilder<N, E> getDelegate() {
    return myDelegate;
  }

  @Override
  public void dispose() {
    // Only the delegate is disposed here, together with anything registered under it with
    // Disposer.
    Disposer.dispose(myDelegate);
  }

  @Override
  public @Nullable <T> T getUserData(@NotNull final Key<T> key) {
    return myDelegate.getUserData(key);
  }

  @Override
  public <T> void putUserData(@NotNull final Key<T> key, @Nullable final T t) {
    myDelegate.putUserData(key, t);
  }

  @Override
  @NotNull
  public GraphActionExecutor getActionExecutor() {
    return myDelegate.getActionExecutor();
  }

  @Override
  public @NotNull Project getProject() {
    return myDelegate.getProject();
  }

  @Override
  public @NotNull Graph2D getGraph() {
    return myDelegate.getGraph();
  }

  @Override
  public @NotNull Graph2DView getView() {
    return myDelegate.getView();
  }

  /**
   * Walks every node currently in the Graph2D and returns a new list, wrapping and caching any
   * node not seen before.
   */
  @Override
  public @NotNull @Unmodifiable Collection<DiagramNode<?>> getNodeObjects() {
    return ContainerUtil.map(getDelegate().getGraph().getNodeArray(), it -> getNodeObject(it));
  }

  /**
   * A cached diagram node maps back to its first delegate key, and the delegate gives the graph
   * node. Otherwise the object is passed to the delegate as-is through getGraphBuilder, for
   * delegates whose N objects are diagram nodes themselves.
   */
  @Override
  public @Nullable Node getNode(final DiagramNode<?> nodeObject) {
    return Optional.ofNullable(myNodesMapping.getKeysByValue(nodeObject)).map(it -> myDelegate.getNode(it.get(0)))
      .orElseGet(() -> getGraphBuilder().getNode(nodeObject));
  }

  /**
   * Same two-way lookup as getNode, but returns the delegate object. The fallback goes from the
   * uncached diagram node to a graph node and then back to the delegate's own object.
   */
  public @Nullable N getDelegateNode(final DiagramNode<?> nodeObject) {
    return Optional.ofNullable(myNodesMapping.getKeysByValue(nodeObject)).map(it -> it.get(0))
      .orElseGet(() -> getDelegate().getNodeObject(getGraphBuilder().getNode(nodeObject)));
  }

  /**
   * The delegate's object for this graph node is the cache key, and myNodeAdapter wraps it only on
   * the first request.
   */
  @Override
  public @Nullable DiagramNode<?> getNodeObject(final Node node) {
    return myNodesMapping.computeIfAbsent(getDelegate().getNodeObject(node), myNodeAdapter);
  }

  /**
   * Like getNodeObjects, over the graph's edge array.
   */
  @Override
  public @NotNull @Unmodifiable Collection<DiagramEdge<?>> getEdgeObjects() {
    return ContainerUtil.map(getDelegate().getGraph().getEdgeArray(), it -> getEdgeObject(it));
  }

  /**
   * Mirrors getNode for edges: first cached delegate key if present, otherwise the cast delegate.
   */
  @Override
  public @Nullable Edge getEdge(final DiagramEdge<?> edgeObject) {
    return Optional.ofNullable(myEdgesMapping.getKeysByValue(edgeObject)).map(it -> myDelegate.getEdge(it.get(0)))
      .orElseGet(() -> getGraphBuilder().getEdge(edgeObject));
  }

  /**
   * Mirrors getDelegateNode for edges.
   */
  public @Nullable E getDelegateEdge(final DiagramEdge<?> edgeObject) {
    return Optional.ofNullable(myEdgesMapping.getKeysByValue(edgeObject)).map(it -> it.get(0))
      .orElseGet(() -> getDelegate().getEdgeObject(getGraphBuilder().getEdge(edgeObject)));
  }

  /**
   * Wraps and caches the delegate's edge object on first request, like getNodeObject.
   */
  @Override
  public @Nullable DiagramEdge<?> getEdgeObject(final Edge edge) {
    return myEdgesMapping.computeIfAbsent(getDelegate().getEdgeObject(edge), myEdgeAdapter);
  }

  /**
   * Group nodes and collapsed edges are not wrapped; these calls return the delegate's own
   * objects.
   */
  @Override
  public @Nullable Node getGroupNode(final NodeGroupDescriptor groupDescriptor) {
    return myDelegate.getGroupNode(groupDescriptor);
  }

  @Override
  public @Nullable NodeGroupDescriptor getGroupNodeObject(final Node node) {
    return myDelegate.getGroupNodeObject(node);
  }

  @Override
  public @NotNull Collection<NodeGroupDescriptor> getGroupNodeObjects() {
    return myDelegate.getGroupNodeObjects();
  }

  @Override
  public @Nullable Edge getCollapsedEdge(final CollapsedEdge collapsedEdge) {
    return myDelegate.getCollapsedEdge(collapsedEdge);
  }

  @Override
  public @Nullable CollapsedEdge getCollapsedEdgeObject(final Edge edge) {
    return myDelegate.getCollapsedEdgeObject(edge);
  }

  @Override
  public @NotNull Collection<CollapsedEdge> getCollapsedEdgeObjects() {
    return myDelegate.getCollapsedEdgeObjects();
  }

  @Override
  public boolean doAllowEdgeCreation() {
    return myDoAllowEdgeCreation;
  }

  @Override
  public void setAllowEdgeCreation(final boolean allow) {
    myDoAllowEdgeCreation = allow;
  }

  /**
   * A fresh empty state for the provider is returned each time; this adapter keeps no saved
   * presentation.
   */
  @Override
  public @NotNull DiagramState getPresentation() {
    return DiagramState.empty(myProvider);
  }

  @NotNull
  @Override
  public DiagramPresentationModel getPresentationModel() {
    return myPresentationModel;
  }

  /**
   * When the factory has a different model-based builder for this adapter, that builder's data
   * model is returned. myDataModel is returned only when the factory gives back this adapter.
   */
  @Override
  public @NotNull DiagramDataModel<?> getDataModel() {
    var dataModelBasedBuilder = DiagramBuilderFactory.getInstance().getModelBuilder(this);
    if (dataModelBasedBuilder != this) {
      return dataModelBasedBuilder.getDataModel();
    }
    return myDataModel;
  }

  @Override
  public @NotNull DiagramProvider<?> getProvider() {
    return myProvider;
  }

  @Override
  public @Nullable DiagramFileEditor getEditor() {
    return getUserData(DiagramDataKeys.UML_FILE_EDITOR);
  }

  /**
   * Links both ways, so the editor can find this adapter and getEditor can find the editor.
   */
  @Override
  public void setEditor(@NotNull DiagramFileEditor editor) {
    putUserData(DiagramDataKeys.UML_FILE_EDITOR, editor);
    editor.putUserData(DiagramDataKeys.GRAPH_BUILDER, this);
  }

  /**
   * Uses the first reference the editor reports, or null when no editor is set.
   */
  @Override
  public @Nullable DocumentReference getDocumentReference() {
    var editor = getEditor();
    return editor != null ? editor.getDocumentReferences().iterator().next() : null;
  }

  /**
   * The delegate's query is wrapped so options set through the diagram API are also recorded
   * locally.
   */
  @Override
  public @NotNull DiagramUpdateQueryParams queryUpdate() {
    return new GraphUpdateQueryParamsAdapter(myDelegate.queryGraphUpdate());
  }

  /**
   * The presentation model is updated before updateGraph so the rebuilt graph uses it. Popup
   * resizing and view refresh happen only on relayout; without it this method ends after
   * updateGraph.
   */
  @Override
  public void update(boolean rebuildModel, boolean relayout) {
    if (rebuildModel) {
      getPresentationModel().update();
    }
    updateGraph();
    if (relayout) {
      relayout();

      if (isPopupMode()) {
        JBPopup popup = getUserData(DiagramDataKeys.UML_POPUP);
        // Skips a popup that was never stored or is already disposed.
        if (popup != null && !popup.isDisposed()) {
          GraphCanvasLocationService.getInstance().setBestPopupSizeForGraph(popup, myDelegate);
        }
      }
      getGraph().updateViews();
    }
  }

  @Override
  public boolean isPopupMode() {
    return myIsPopupMode;
  }

  void setPopupMode(boolean isPopupMode) {
    myIsPopupMode = isPopupMode;
  }

  @Override
  public @Nullable JBPopup getPopup() {
    return getUserData(DiagramDataKeys.UML_POPUP);
  }

  /**
   * Attaching a popup also switches on popup mode.
   */
  @Override
  public void setPopup(@NotNull JBPopup popup) {
    putUserData(DiagramDataKeys.UML_POPUP, popup);
    setPopupMode(true);
  }

  /**
   * Builds a layout query for the delegate through the layout service and runs it at once.
   */
  @Override
  public void relayout() {
    GraphLayoutService.getInstance().queryLayout(myDelegate).run();
  }

  @Override
  public void updateGraph() {
    myDelegate.updateGraph();
  }

  @Override
  public void initialize() {
    myDelegate.initialize();
  }

  @Override
  public void updateView() {
    myDelegate.updateView();
  }

  /**
   * The diagram node is resolved to a graph node and then to the delegate object that NodeFactory
   * copies, with the node's tooltip passed along. The data model is refreshed even if no node was
   * created, and the location is set only when both the node and its layout exist.
   */
  @Override
  public void createDraggedNode(@NotNull DiagramNode<?> node, @Nullable String nodeName, @NotNull Point point) {
    Node newNode = NodeFactory
      .getInstance()
      .createDraggedNode(myDelegate, myDelegate.getNodeObject(getNode(node)), node.getTooltip(), point);
    getDataModel().refreshDataModel();
    if (newNode == null) return;
    NodeLayout nodeLayout = getGraph().getNodeLayout(newNode);
    if (nodeLayout == null) return;
    nodeLayout.setLocation(point.x, point.y);
  }

  /**
   * Focus goes to the view's canvas component through the project's focus manager.
   */
  @Override
  public void requestFocus() {
    IdeFocusManager.getInstance(getProject()).requestFocus(getView().getCanvasComponent(), true);
  }

  @Override
  public double getZoom() {
    return myDelegate.getZoom();
  }

  @Override
  public void setZoom(double zoom) {
    myDelegate.setZoom(zoom);
  }

  /**
   * Forwards only when the factory returns a different builder; otherwise nothing happens.
   */
  @Override
  public void notifyOtherBuilders() {
    var dataModelBasedBuilder = DiagramBuilderFactory.getInstance().getModelBuilder(this);
    if (dataModelBasedBuilder != this) {
      dataModelBasedBuilder.notifyOtherBuilders();
    }
  }

  /**
   * The cast is unchecked and, because of erasure, checks no element types. Calls made through it
   * hand diagram objects straight to the delegate.
   */
  @Override
  public @NotNull GraphBuilder<DiagramNode<?>, DiagramEdge<?>> getGraphBuilder() {
    return (GraphBuilder<DiagramNode<?>, DiagramEdge<?>>)myDelegate;
  }

  /**
   * In print mode the default scheme is used instead of the user's global one. requireNonNull
   * throws if that scheme cannot be found.
   */
  @Override
  public @NotNull EditorColorsScheme getColorScheme() {
    if (GraphExportService.getInstance().isPrintMode()) {
      return Objects.requireNonNull(
        EditorColorsManager.getInstance().getScheme(EditorColorsScheme.getDefaultSchemeName()));
    }

    return EditorColorsManager.getInstance().getGlobalScheme();
  }

  /**
   * Default node wrapper whose identity is the delegate element. The tooltip comes from the
   * delegate's presentation model, and no icon is given.
   */
  private final class MyNodeAdapter extends DiagramNodeBase<N> {
    @NotNull
    private final N myElement;

    private MyNodeAdapter(@NotNull N element) {
      super(myProvider);
      myElement = element;
    }

    @Override
    public @Nullable @Nls String getTooltip() {
      return DiagramGraphBuilderAdapter.this.myDelegate.getGraphPresentationModel().getNodeTooltip(myElement);
    }

    @Override
    public @Nullable Icon getIcon() {
      return null;
    }

    @NotNull
    @Override
    public N getIdentifyingElement() {
      return myElement;
    }
  }

  /**
   * Default edge wrapper. The delegate edge is not kept in this class; getDelegateEdge finds it
   * through myEdgesMapping.
   */
  private final class MyEdgeAdapter extends DiagramEdgeBase<N> {
    MyEdgeAdapter(@NotNull E edge) {
      // The endpoints are the node adapters cached in myNodesMapping, the ones getNodeObject gives.
      // Every edge is reported as a DEPENDENCY, whatever its delegate edge is.
      super(cachedNode(DiagramGraphBuilderAdapter.this.myDelegate.getGraphDataModel().getSourceNode(edge)),
            cachedNode(DiagramGraphBuilderAdapter.this.myDelegate.getGraphDataModel().getTargetNode(edge)),
            DiagramRelationships.DEPENDENCY);
    }
  }

  /**
   * Shares myNodesMapping and myNodeAdapter with getNodeObject, so an edge endpoint is the same
   * object the node lookup returns. The cast back to DiagramNode<N> is unchecked.
   */
  @SuppressWarnings("unchecked")
  private DiagramNode<N> cachedNode(N element) {
    return (DiagramNode<N>)myNodesMapping.computeIfAbsent(element, myNodeAdapter);
  }

  /**
   * Each with* method that has a delegate counterpart forwards to it and records the choice for
   * the getters below. Presentation update exists only here, so run and runAsync perform it
   * themselves.
   */
  private final class GraphUpdateQueryParamsAdapter implements DiagramUpdateQueryParams {
    @NotNull
    private final GraphBuilder.GraphUpdateQueryParams myDelegate;

    private boolean myDoReloadData;
    private boolean myDoPresentationUpdate;
    @Nullable
    private Layouter myLayouter;
    @NotNull
    private final List<DiagramNode<?>> myNodesForSizeUpdate = new ArrayList<>();

    private GraphUpdateQueryParamsAdapter(@NotNull GraphBuilder.GraphUpdateQueryParams delegate) {
      myDelegate = delegate;
    }

    @Override
    public @NotNull GraphUpdateQueryParamsAdapter withDataReload() {
      myDelegate.withDataReload();
      myDoReloadData = true;
      return this;
    }

    /**
     * Records the presentation settings' current layouter at the time of the call, since the
     * delegate is told only to relayout.
     */
    @Override
    public @NotNull GraphUpdateQueryParamsAdapter withRelayout() {
      myDelegate.withRelayout();
      myLayouter = getPresentationModel().getSettings().getCurrentLayouter();
      return this;
    }

    @Override
    public @NotNull GraphUpdateQueryParamsAdapter withRelayout(@NotNull Layouter layouter) {
      myDelegate.withRelayout(layouter);
      myLayouter = layouter;
      return this;
    }

    @Override
    public @NotNull GraphUpdateQueryParamsAdapter withPresentationUpdate() {
      myDoPresentationUpdate = true;
      return this;
    }

    /**
     * Reading all node objects walks the graph, so it runs inside a read action. Each call appends
     * again, so repeated calls can list nodes twice.
     */
    @Override
    public @NotNull GraphUpdateQueryParamsAdapter withAllNodeSizeUpdate() {
      myDelegate.withAllNodeSizeUpdate();
      ContainerUtil.addAll(myNodesForSizeUpdate, ReadAction.compute(() -> DiagramGraphBuilderAdapter.this.getNodeObjects()));
      return this;
    }

    /**
     * Each diagram node is turned back into its delegate object for the delegate query. For
     * example, two nodes give the delegate an Object array of their two delegate objects, and both
     * are also added to the local list.
     */
    @Override
    public @NotNull DiagramUpdateQueryParams withNodeSizeUpdate(DiagramNode<?> @NotNull ... nodesForSizeUpdate) {
      myDelegate.withNodeSizeUpdate(ContainerUtil.map(nodesForSizeUpdate, it -> getDelegateNode(it)).toArray());
      ContainerUtil.addAll(myNodesForSizeUpdate, nodesForSizeUpdate);
      return this;
    }

    /**
     * The presentation update runs before the delegate query, so the graph update sees the new
     * presentation.
     */
    @Override
    public void run() {
      if (myDoPresentationUpdate) {
        getPresentationModel().update();
      }
      myDelegate.run();
    }

    /**
     * The presentation update runs synchronously on the calling thread before the delegate's
     * future is created.
     */
    @Override
    public @NotNull CompletableFuture<Void> runAsync() {
      if (myDoPresentationUpdate) {
        getPresentationModel().update();
      }
      return myDelegate.runAsync();
    }

    /**
     * No finishing step is needed; the same object is returned.
     */
    @Override
    public @NotNull DiagramUpdateQueryParams endQuery() {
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

    /**
     * Returns the live list, so a later withNodeSizeUpdate call also shows up in a collection
     * obtained earlier.
     */
    @Override
    public @NotNull Collection<DiagramNode<?>> getNodesForSizeUpdate() {
      return myNodesForSizeUpdate;
    }

    @Override
    public @Nullable Layouter getLayouter() {
      return myLayouter;
    }
  }
}
