package com.jetbrains.rdserver.projectView

import com.intellij.openapi.progress.runBlockingCancellable
import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import com.jetbrains.rd.ide.model.RdFileId
import java.nio.file.Files
import java.nio.file.Path

/**
 * The project view pane of one client: the files and directories under [root] as nodes, each with the id it got when
 * first asked for, the nodes the client has expanded and the one it has selected.
 */
class BackendProjectViewPaneBinding(root: Path) {
  /**
   * The root is normalised once, so the startsWith checks below compare normalised paths.
   */
  private val root = root.normalize()
  private val ids = LinkedHashMap<Path, Int>()
  val expanded = linkedSetOf<Int>()
  var selected: Int? = null
    private set

  /** A client's requests, each run to its end on the calling thread. */
  fun expandById(id: Int) = runBlockingCancellable(ExpandByIdLambda(this, id)::invoke)

  fun expandById(file: RdFileId): Int = runBlockingCancellable(ExpandByFileIdLambda(this, file)::invoke)

  fun expandByPath(path: String): Int = runBlockingCancellable(ExpandByPathLambda(this, path)::invoke)

  fun navigate(navigation: RdProjectViewNavigation) = runBlockingCancellable(NavigateLambda(this, navigation)::invoke)

  /**
   * Ids are handed out in the order paths are first asked for (0, 1, 2, and so on) and are never
   * reused.
   */
  private fun idOf(path: Path): Int = synchronized(ids) { ids.getOrPut(path) { ids.size } }

  /** Expands the node [id] and those above it. */
  suspend fun expandByIdSuspending(id: Int) {
    // An unknown id expands nothing.
    var path = synchronized(ids) { ids.entries.firstOrNull { it.value == id }?.key } ?: return
    // Walks upward and expands each ancestor, stopping at the first path outside the root.
    // Ancestors get ids as they are visited.
    while (path.startsWith(root)) {
      expanded += idOf(path)
      path = path.parent ?: return
    }
  }

  suspend fun expandByIdSuspending(file: RdFileId): Int = expandByPathSuspending(file.path)

  /** Expands the nodes down to [path] (relative to the root, or absolute) and gives its id; -1 if it is not in the project. */
  suspend fun expandByPathSuspending(path: String): Int {
    val file = root.resolve(path).normalize()
    // A path that leaves the root through ".." or that does not exist gives -1.
    if (!file.startsWith(root) || !Files.exists(file)) return -1
    return idOf(file).also { expandByIdSuspending(it) }
  }

  suspend fun navigateSuspending(navigation: RdProjectViewNavigation) {
    // A result of -1 clears the selection instead of selecting nothing valid.
    selected = expandByPathSuspending(navigation.path).takeIf { it >= 0 }
  }
}
