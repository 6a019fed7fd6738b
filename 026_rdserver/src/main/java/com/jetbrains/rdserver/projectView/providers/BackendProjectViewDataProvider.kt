/*
 * Publishes action data for a remote client's project view selection. It reads the client session
 * and selection from the snapshot, then fills the sink with an IDE view, copy/cut/paste/delete
 * providers, and lazily computed files, PSI elements, modules and module contexts. Each lazy value
 * re-reads the selected nodes through nodes and psiItems when it is asked for, so no result is
 * shared between keys. The edit providers are set only when the client has file write access;
 * otherwise those keys get null.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.CopyPasteDelegator
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleGrouper
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.projectView.BackendIdeView
import javax.swing.JPanel

@Suppress("UNCHECKED_CAST")
internal class BackendProjectViewDataProvider : BackendActionDataProvider {
  override fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot) {
    // Without a session or a selection in the snapshot, nothing at all is published.
    val session = snapshot[BackendDataKeys.PROJECT_SESSION] ?: return
    val selection = snapshot[BackendDataKeys.PROJECT_VIEW_SELECTION] ?: return
    val project = session.project

    val emptyComponent = JPanel()
    // copy/cut/paste act on the PSI items of the current project view selection
    val delegator = object : CopyPasteDelegator(project, emptyComponent) {
      override fun getSelectedElements(): Array<PsiElement> {
        // An empty selection gives an empty array, not null.
        return psiItems(selection, session)?.toTypedArray<PsiElement>() ?: PsiElement.EMPTY_ARRAY
      }
    }

    sink[LangDataKeys.IDE_VIEW] = BackendIdeView {
      psiItems(selection, session)
    }
    sink[PlatformDataKeys.COPY_PROVIDER] = withCheckingPermissions(session) {
      delegator.copyProvider
    }
    sink[PlatformDataKeys.CUT_PROVIDER] = withCheckingPermissions(session) {
      delegator.cutProvider
    }
    sink[PlatformDataKeys.PASTE_PROVIDER] = withCheckingPermissions(session) {
      delegator.pasteProvider
    }
    sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = withCheckingPermissions(session) {
      BackendProjectViewDeleteElementProvider
    }

    sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) {
      // The cast is unchecked, which the class-level Suppress annotation covers.
      nodes(selection, session)?.toTypedArray() as Array<Navigatable>?
    }

    sink.lazy(PlatformDataKeys.VIRTUAL_FILE_ARRAY) {
      psiItems(selection, session)?.map { it.virtualFile }?.toTypedArray()
    }
    sink.lazy(CommonDataKeys.VIRTUAL_FILE) {
      // Only the first resolved item counts, even when several are selected.
      psiItems(selection, session)?.firstOrNull()?.virtualFile
    }

    sink.lazy(LangDataKeys.PSI_ELEMENT_ARRAY) {
      // Nodes whose value is not a PsiElement are dropped here, whereas psiItems falls back to
      // containing files and virtual files.
      nodes(selection, session)?.mapNotNull { it.value as? PsiElement }?.toTypedArray()
    }
    sink.lazy(LangDataKeys.PSI_ELEMENT) {
      nodes(selection, session)?.firstNotNullOfOrNull { it.value as? PsiElement }
    }
    sink.lazy(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) {
      // A selected directory wins over a file. For example, with Foo.kt in src and directory test
      // selected, the target is test; with only Foo.kt selected, it is src.
      psiItems(selection, session)?.filterIsInstance<PsiDirectory>()?.firstOrNull()
      ?: psiItems(selection, session)?.firstNotNullOfOrNull { psi -> (psi as? PsiFile)?.containingDirectory }
    }

    sink.lazy(PlatformCoreDataKeys.MODULE) {
      // This yields a module only when every resolved item maps to the same single module; items
      // from two modules, or from none, give null.
      psiItems(selection, session)?.mapNotNull {
        ModuleUtilCore.findModuleForPsiElement(it)
      }?.distinct()?.singleOrNull()
    }

    sink.lazyNull(LangDataKeys.MODULE_CONTEXT)

    sink.lazy(LangDataKeys.MODULE_CONTEXT) {
      // A module context exists only for a single selected node.
      nodes(selection, session)?.singleOrNull()?.let {
        moduleContext(session.project, it.value)
      }
    }
    sink.lazy(LangDataKeys.MODULE_CONTEXT_ARRAY) {
      val selectedValues = nodes(selection, session)?.mapNotNull { it.value }?.toTypedArray() ?: emptyArray()
      moduleContexts(session.project, selectedValues).toTypedArray()
    }
    sink.lazy(ModuleGroup.ARRAY_DATA_KEY) {
      // This covers every module in the project, not just the selection, with one group per module
      // file path.
      ModuleGrouper.instanceFor(session.project).allModules.map {
        ModuleGroup(listOf(it.moduleFilePath))
      }.toTypedArray()
    }
  }

  /**
   * When write access is missing, the getter is never called, so no provider is built.
   */
  private fun <T> withCheckingPermissions(session: ClientProjectSession, getter: () -> T): T? {
    val manager = ClientPermissionManager.getInstance(session)
    if (!manager.hasFileWriteAccess()) return null
    return getter()
  }

  /**
   * Resolution goes in this order: the value itself if it is a file system item, then the
   * containing file of a PSI value, then the node's virtual file looked up in its project.
   */
  private fun findPsiFileSystemItem(node: AbstractTreeNode<*>): PsiFileSystemItem? {
    if (node.value is PsiFileSystemItem) {
      return node.value as PsiFileSystemItem
    }

    val psiElement = node.value as? PsiElement
    if (psiElement != null) {
      return psiElement.containingFile
    }

    if (node !is ProjectViewNode<*>) {
      return null
    }

    val virtualFile = node.virtualFile ?: return null
    return PsiUtilCore.findFileSystemItem(node.project, virtualFile)
  }

  private fun nodes(selection: BackendProjectViewSelection, session: ClientProjectSession): List<ProjectViewNode<*>>? {
    // Nodes of other types are discarded, and an empty result becomes null so that callers can
    // stop with one null check.
    val nodes = selection.getNodes(session).mapNotNull { it as? ProjectViewNode<*> }
    return nodes.ifEmpty { null }
  }

  private fun psiItems(selection: BackendProjectViewSelection, session: ClientProjectSession): List<PsiFileSystemItem>? {
    val nodes = nodes(selection, session) ?: return null
    val result = mutableListOf<PsiFileSystemItem>()
    for (node in nodes) {
      // Nodes that resolve to nothing are skipped; if none resolve, null is returned instead of an
      // empty list.
      val psi = findPsiFileSystemItem(node) ?: continue
      result += psi
    }
    return result.ifEmpty { null }
  }

}
