// Stand-in for the host platform's change lists of a project's working copy: the lists the version control reports,
// and the status of each changed file.
package com.intellij.openapi.vcs.changes

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FileStatus
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.PROJECT)
class ChangeListManager {
  private val lists = CopyOnWriteArrayList<LocalChangeList>()

  /** Reports the change list [name] holding [changes]. */
  fun addChangeList(name: String, changes: Collection<Change>): LocalChangeList =
    LocalChangeList("list-${lists.size + 1}", name, changes).also { lists.add(it) }

  fun getChangeLists(): List<LocalChangeList> = lists.toList()

  fun getChangeList(id: String): LocalChangeList? = lists.firstOrNull { it.id == id }

  fun getStatus(file: VirtualFile): FileStatus = lists.flatMap { it.changes }.firstOrNull { it.virtualFile == file }?.fileStatus ?: FileStatus.NOT_CHANGED

  companion object {
    @JvmStatic fun getInstance(project: Project): ChangeListManager = project.getService(ChangeListManager::class.java)
  }
}
