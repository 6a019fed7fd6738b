// Stand-in for the host platform's project manager: opens a project on a folder (running the startup activities the
// plugin descriptors register) and closes it.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

@Service
class ProjectManager {
  private val projects = CopyOnWriteArrayList<Project>()

  val openProjects: Array<Project> get() = projects.toTypedArray()

  /** The project that holds the settings new projects start with; it stands on no folder of its own. */
  val defaultProject: Project by lazy { ProjectImpl(Path.of(System.getProperty("java.io.tmpdir"), "default-project")) }

  /** Opens a project on the folder [filePath]; null if there is no such folder. */
  fun loadAndOpenProject(filePath: String): Project? = loadAndOpenProject(Path.of(filePath))

  /** Opens a project on the folder [path], of whichever file system; null if there is no such folder. */
  fun loadAndOpenProject(path: Path): Project? {
    val base = path.toAbsolutePath().normalize()
    if (!Files.isDirectory(base)) return null
    val project = ProjectImpl(base)
    projects.add(project)
    project.opened = true
    val area = ApplicationManager.getApplication().extensionArea
    // Activities run one after another on this thread before the project is returned; the platform
    // runs them after opening, in the background.
    for (ep in listOf("com.intellij.postStartupActivity", "com.intellij.backgroundPostStartupActivity")) {
      for ((attributes, loader) in area.getExtensionPoint<Any>(ep).attributeList) {
        val activity = project.instantiateClass<ProjectActivity>(attributes.getValue("implementation"), loader)
        runBlocking { activity.execute(project) }
      }
    }
    return project
  }

  fun closeAndDispose(project: Project): Boolean {
    if (!projects.remove(project)) return false
    // on the UI thread, as the host closes projects: work queued there for the project sees it open or disposed, never between
    ApplicationManager.getApplication().invokeAndWait { Disposer.dispose(project) }
    return true
  }

  companion object {
    @JvmStatic
    fun getInstance(): ProjectManager = ApplicationManager.getApplication().getService(ProjectManager::class.java)
  }
}
