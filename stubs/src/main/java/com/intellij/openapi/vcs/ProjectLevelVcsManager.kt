// Stand-in for the host platform's version controls of a project: each over a folder of it.
package com.intellij.openapi.vcs

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class ProjectLevelVcsManager {
  private val roots = ConcurrentHashMap<Path, AbstractVcs>()

  /** Puts the folder [root] under [vcs]. */
  fun registerVcs(vcs: AbstractVcs, root: Path) {
    roots[root.toAbsolutePath().normalize()] = vcs
  }

  fun hasActiveVcss(): Boolean = roots.isNotEmpty()

  fun getAllActiveVcss(): Array<AbstractVcs> = roots.values.distinct().toTypedArray()

  /** The version control of the folder holding [file]. */
  fun getVcsFor(file: VirtualFile): AbstractVcs? = roots.entries.firstOrNull { Path.of(file.path).startsWith(it.key) }?.value

  companion object {
    @JvmStatic fun getInstance(project: Project): ProjectLevelVcsManager = project.getService(ProjectLevelVcsManager::class.java)
  }
}
