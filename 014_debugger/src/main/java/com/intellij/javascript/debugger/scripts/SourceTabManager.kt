/*
 * Keeps a debug process's scripts tree up to date and signals the UI to refresh it. Each script,
 * or each source in its source map, is filed under the shared root or under a grouping folder
 * chosen from its URL, and is removed the same way. Every change emits into a one-slot flow. Once
 * setTreeModel starts collecting, the tree is invalidated with a 300 ms throttle.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.hasWebpackScheme
import com.intellij.javascript.debugger.isEvaluatedOneLineScript
import com.intellij.openapi.application.ApplicationManager
import com.intellij.platform.util.coroutines.flow.throttle
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.util.PlatformIcons
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.cancelOnDispose
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.jetbrains.debugger.Script
import org.jetbrains.wip.isInternalScriptUrl
import org.jetbrains.wip.isSpecialUrl

class SourceTabManager(
  val debugProcess: JavaScriptDebugProcess<*>,
  private val cs: CoroutineScope,
) {
  val root = ScriptDirectoryInfo(name = "<root>", url = Urls.newUnparsable(""))

  /**
   * With replay = 1 and DROP_OLDEST, tryEmit never fails, which the check calls rely on. A signal
   * sent before collection starts is still delivered.
   */
  private val updateScriptsFlow = MutableSharedFlow<Unit>(
    replay = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )

  fun addScript(script: Script) {
    // Internal script URLs are hidden unless the IDE runs in internal mode.
    if (!ApplicationManager.getApplication().isInternal && isInternalScriptUrl(script.url)) {
      return
    }
    // A script with a source map appears under each of its source URLs instead of its own URL.
    if (script.sourceMap == null) {
      doAddScript(script, script.url)
    }
    else {
      for (source in script.sourceMap!!.sources) {
        doAddScript(script, source)
      }
    }
    check(updateScriptsFlow.tryEmit(Unit))
  }

  private fun doAddScript(script: Script, url: Url) {
    suggestRootNode(script, url).addChild(script, url)
  }

  /**
   * URLs with no scheme outside the local file system, "vm" scripts, and special non-webpack URLs
   * each get a named RootsDirectoryInfo. These are created on first use with weights 5, 4 and 6.
   * All other URLs go directly under root.
   */
  private fun suggestRootNode(script: Script, url: Url): ScriptDirectoryInfo {
    val rootName: String
    var icon = PlatformIcons.FOLDER_ICON
    var weight = 5
    if (url.scheme == null && !url.isInLocalFileSystem) {
      rootName = JSDebuggerBundle.message("js.scripts.nodes.root.no")
    }
    else if ("vm" == url.scheme) {
      rootName = JSDebuggerBundle.message("js.scripts.nodes.root.evaluated")
      weight--
    }
    else if (hasWebpackScheme(url) || !isSpecialUrl(url)) {
      return root
    }
    else {
      rootName = JSDebuggerBundle.message("js.scripts.nodes.root.lib")
      icon = PlatformIcons.LIBRARY_ICON
      weight++
    }

    var child = root.childNameToInfo.get(rootName) as? ScriptDirectoryInfo
    if (child == null) {
      child = RootsDirectoryInfo(rootName, Urls.newUnparsable(rootName), icon, debugProcess, weight)
      root.childNameToInfo.put(rootName, child)
    }
    return child
  }

  fun removeScript(script: Script) {
    // Removal drops both the source-map sources and the script's own URL, covering either way
    // addScript may have filed it.
    if (script.isEvaluatedOneLineScript) {
      return
    }

    val sourceMap = script.sourceMap
    if (sourceMap != null) {
      for (source in sourceMap.sources) {
        doRemoveScript(script, source)
      }
    }
    doRemoveScript(script, script.url)

    check(updateScriptsFlow.tryEmit(Unit))
  }

  private fun doRemoveScript(script: Script, url: Url) {
    val directory = suggestRootNode(script, url)
    directory.removeChild(url)
    // A grouping folder left empty is removed from root; root itself is kept.
    if (directory !== root && !directory.hasChildren()) {
      root.childNameToInfo.remove(directory.name)
    }
  }

  /**
   * The collector is cancelled when treeModel is disposed. The emit right after launch forces an
   * initial refresh.
   */
  fun setTreeModel(treeModel: StructureTreeModel<*>, treeStructure: SourcesTreeStructure) {
    cs.launch(CoroutineName("SourceTabManagerScriptUpdater")) {
      updateScriptsFlow
        .throttle(300)
        .collect {
          treeModel.invalidate(treeStructure.rootElement, true)
        }
    }.cancelOnDispose(treeModel)
    check(updateScriptsFlow.tryEmit(Unit))
  }

  /**
   * Drops every entry, including grouping folders, and signals a refresh.
   */
  fun clear() {
    root.childNameToInfo.clear()
    check(updateScriptsFlow.tryEmit(Unit))
  }
}
