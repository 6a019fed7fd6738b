/*
 * Presents a thin-client project tree as a platform project-view pane. Its id, weight, title,
 * icon, popup actions and drag-and-drop switch come from the binding's model, and it turns off
 * every standard view option. The Swing tree is built lazily in createComponent on top of an
 * AsyncTreeModel that wraps ThinClientTreeModel. The tree is published through treeProperty until
 * dispose clears it. Selection looks up a node id with a visitor and falls back to the select-in
 * target, and refreshes invalidate the model between saving and restoring expanded paths.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.icons.AllIcons
import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.application
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDSource
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDTarget
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
import javax.swing.tree.TreePath

class ThinClientProjectViewPane(val binding: ThinClientProjectViewPaneBinding) : AbstractProjectViewPane(binding.project), AbstractProjectViewPane.ProjectViewPaneWithAsyncSelect {
  val model: ThinClientTreeModel = ThinClientTreeModel(binding)
  /**
   * The pane is passed as this model's parent, so the async model is disposed together with the
   * pane.
   */
  private val asyncTreeModel: AsyncTreeModel = AsyncTreeModel(model, true, this)
  val selectInTarget: ThinClientProjectViewSelectInTarget = ThinClientProjectViewSelectInTarget(this)
  /**
   * Holds null until createComponent builds the tree and again after dispose, so observers can
   * follow the tree's lifetime.
   */
  val treeProperty: Property<JTree?> = Property(null)

  /**
   * The scroll pane wrapping the tree; it is created once and reused on later createComponent
   * calls.
   */
  private var myPanel: JComponent? = null;

  override fun getId(): String {
    return binding.model.id
  }

  override fun getWeight(): Int {
    return binding.model.weight
  }

  override fun getTitle(): String {
    return binding.model.name
  }

  override fun getIcon(): Icon {
    // Falls back to the standard project tool-window icon when the model supplies no icon.
    return binding.model.icon?.fromModel() ?: AllIcons.Toolwindows.ToolWindowProject
  }

  /**
   * This and each supports* hook below return false, so the pane offers none of the standard view
   * options.
   */
  override fun supportsManualOrder(): Boolean {
    return false
  }

  override fun supportsAbbreviatePackageNames(): Boolean {
    return false
  }

  override fun supportsCompactDirectories(): Boolean {
    return false
  }

  override fun supportsFlattenModules(): Boolean {
    return false
  }

  override fun supportsHideEmptyMiddlePackages(): Boolean {
    return false
  }

  override fun supportsShowExcludedFiles(): Boolean {
    return false
  }

  override fun supportsShowLibraryContents(): Boolean {
    return false
  }

  override fun supportsShowModules(): Boolean {
    return false
  }

  override fun supportsFoldersAlwaysOnTop(): Boolean {
    return false
  }

  override fun supportsSortByType(): Boolean {
    return false
  }

  override fun supportsSortByTime(): Boolean {
    return false
  }

  override fun createComponent(): JComponent {
    // The tree and its handlers are set up only once; repeated calls reuse the same tree.
    if (myTree == null) {
      myTree = ThinClientProjectViewTree(myProject, asyncTreeModel)
      myTree.name = id + "&&&#stree"
      myTree.isRootVisible = false
      myTree.showsRootHandles = true
      TreeUtil.installActions(myTree)
      ToolTipManager.sharedInstance().registerComponent(myTree)
      ThinClientProjectViewTreeHandler(myTree).installOn(myTree!!)
      // Must run after myTree is assigned, because the shortcuts are registered on the tree.
      initTreeHandlers()
      enableDnD()
      TreeUIHelper.getInstance().installTreeSpeedSearch(myTree)
      // The tree is published only after it is fully configured.
      treeProperty.set(myTree)
      myTree.addMouseListener(ThinClientProjectViewMouseListener())

      PopupHandler.installPopupMenu(tree, binding.model.popupActionGroup, "place@#munge")
    }

    if (myPanel == null) {
      myPanel = ScrollPaneFactory.createScrollPane(myTree)
    } else {
      // On later calls the existing panel is kept and only its look-and-feel is reapplied.
      SwingUtilities.updateComponentTreeUI(myPanel)
    }
    return myPanel!!
  }

  override fun dispose() {
    // The property is cleared before the base disposal so listeners drop their reference to the
    // tree first.
    treeProperty.set(null)
    super.dispose()
  }

  private fun initTreeHandlers() {
    // Escape action: it is enabled only while cut entries are pending, and it clears them and then
    // rebuilds the tree from the root.
    object : DumbAwareAction() {
      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
      }

      override fun actionPerformed(e: AnActionEvent) {
        ThinClientCopyPasteProvider.cutMarker.clear()
        updateFromRoot()
      }

      override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = ThinClientCopyPasteProvider.cutMarker.any()
      }
    }.registerCustomShortcutSet(CommonShortcuts.ESCAPE, tree)

    ThinClientProjectViewEnterHandler().registerCustomShortcutSet(CommonShortcuts.ENTER, tree)
  }

  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)
    sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = ThinClientCopyPasteProvider
    sink[PlatformDataKeys.COPY_PROVIDER] = ThinClientCopyPasteProvider
    sink[PlatformDataKeys.CUT_PROVIDER] = ThinClientCopyPasteProvider
    sink[PlatformDataKeys.PASTE_PROVIDER] = ThinClientCopyPasteProvider

    val nodes = getSelectedNodes()
    val files = getSelectedVirtualFiles()

    // Set only when exactly one node is selected; with zero or several it is null.
    sink[PlatformCoreDataKeys.SELECTED_ITEM] = nodes.singleOrNull()
    sink[PlatformCoreDataKeys.SELECTED_ITEMS] = nodes
    sink[CommonDataKeys.VIRTUAL_FILE] = files.singleOrNull()
    // Null instead of an empty array when no selected node carries a file.
    sink[CommonDataKeys.VIRTUAL_FILE_ARRAY] = files.ifEmpty { null }
  }

  protected override fun enableDnD() {
    // Drag and drop is skipped in headless runs, when the model disables it, or when the registry
    // flag is off.
    if (application.isHeadlessEnvironment) return
    if (!binding.model.dndEnabled) return

    if (Registry.`is`("ide.dnd.aware")) {
      val dropTarget = ThinClientDnDTarget(this)
      val dragSource = ThinClientDnDSource(this)
      val dndManager = DnDManager.getInstance()
      dndManager.registerSource(dragSource, myTree)
      dndManager.registerTarget(dropTarget, myTree)
    }
  }

  override fun createSelectInTarget(): ThinClientProjectViewSelectInTarget {
    return selectInTarget
  }

  /**
   * The restoreExpandedPaths argument is ignored; expanded paths are always saved and restored.
   */
  override fun updateFromRoot(restoreExpandedPaths: Boolean): ActionCallback {
    return updateFromRoot()
  }

  fun updateFromRoot(): ActionCallback {
    // Before createComponent there is no tree to update, so the callback is rejected.
    if (myTree == null) return ActionCallback.REJECTED

    // Expansion state is captured before invalidation and reapplied afterwards, so the user's open
    // folders survive a rebuild.
    saveExpandedPaths()
    model.invalidate()
    restoreExpandedPaths()

    return ActionCallback.DONE
  }

  fun updatePresentationsFromRoot() {
    if (myTree == null) return

    // Walks only already-loaded paths (allowLoading is false) and then refreshes their
    // presentation without a structural reload.
    model.runOrInvokeLater {
      val paths = mutableListOf<TreePath>()
      asyncTreeModel.accept({ path ->
        paths += path
        TreeVisitor.Action.CONTINUE
      }, false).onSuccess {
        model.refresh(paths, false)
      }
    }
  }

  fun refresh(visitor: TreeVisitor, allowLoading: Boolean, structure: Boolean) {
    model.runOrInvokeLater {
      // Refreshes only the single path where the visitor stops; if the visitor finds nothing, no
      // refresh happens.
      asyncTreeModel.accept(visitor, allowLoading).onSuccess { path ->
        if (path != null) {
          model.refresh(listOf(path), structure)
        }
      }
    }
  }

  override fun select(element: Any?, file: VirtualFile?, requestFocus: Boolean) {
    selectCB(element, file, requestFocus)
  }

  override fun selectCB(element: Any?, file: VirtualFile?, requestFocus: Boolean): ActionCallback {
    val callback = ActionCallback()
    // An element that is not a ThinClientProjectViewNode yields a cancelled promise, which sends
    // control to the file fallback in onError.
    val nodeId = (element as? ThinClientProjectViewNode)?.id
    (if (nodeId != null) select(nodeId, requestFocus) else Promises.cancelledPromise())
      .onSuccess {
        callback.setDone()
      }.onError {
        // With no file to fall back on, the selection is rejected; otherwise the select-in target
        // decides the outcome.
        if (file == null) {
          callback.setRejected()
        }
        else {
          selectInTarget.selectIn(myProject, file, requestFocus)
            .onSuccess { callback.setDone() }
            .onError { callback.setRejected() }
        }
      }
    return callback
  }

  fun select(id: Int, requestFocus: Boolean): Promise<TreePath> {
    return select(ThinClientTreeVisitor(binding.model, id), requestFocus)
  }

  fun select(visitor: TreeVisitor, requestFocus: Boolean): Promise<TreePath> {
    // Expands ancestors as needed, then selects and optionally focuses the path; a null result
    // leaves the selection unchanged.
    return TreeUtil.promiseMakeVisible(tree, visitor).onSuccess {
      if (it != null) {
        TreeUtil.selectPath(tree, it)
        if (requestFocus) tree.requestFocus()
      }
    }
  }

  private fun getSelectedNodes(): Array<AbstractTreeNode<Any?>> {
    // The unchecked cast lets the base lookup return nodes typed as AbstractTreeNode<Any?>.
    @Suppress("UNCHECKED_CAST")
    return super.getSelectedNodes(AbstractTreeNode::class.java as Class<AbstractTreeNode<Any?>>).toTypedArray()
  }

  private fun getSelectedVirtualFiles(): Array<VirtualFile> {
    // Nodes that are not ThinClientProjectViewNode, or that have no virtual file, are dropped.
    return getSelectedNodes().mapNotNull {
      (it as? ThinClientProjectViewNode)?.virtualFile
    }.toTypedArray()
  }
}
