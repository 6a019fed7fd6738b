package examples

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import java.nio.file.Files

/** 008_users: the thin client's user manager, registered as the project's UserManager by the part's plugin.xml.
 *  Its base class UserManager (010) and the class itself keep their strings in emptied tables, so it cannot load. */
object Part008 {
  @JvmStatic
  fun main(args: Array<String>) {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part008").toString())!!
    // Takes the first projectService registration whose serviceInterface is UserManager's class
    // name; first throws NoSuchElementException if there is none.
    val registered = ApplicationManager.getApplication().extensionArea.getExtensionPoint<Any>("com.intellij.projectService").attributeList
      .map { it.first }.first { it["serviceInterface"] == UserManager::class.java.name }
    println("== thin-client user manager")
    println("  registered: ${registered["serviceInterface"]} -> ${registered["serviceImplementation"]}")
    for ((what, load) in listOf<Pair<String, () -> Any>>(
      "UserManager.getInstance(project) (bindWithModel, following, names, kick action)" to { UserManager.getInstance(project) },
      "loading ${registered["serviceImplementation"]} by name" to { Class.forName(registered["serviceImplementation"], true, Part008::class.java.classLoader) })) {
      try {
        println("  $what -> ${load()}")
      }
      catch (e: Throwable) {
        // Follows the cause chain to its innermost exception, so the printed message is the root
        // failure rather than its wrapper.
        val cause = generateSequence(e) { it.cause }.last()
        println("  $what fails: ${e.javaClass.simpleName} (${cause.javaClass.simpleName}: ${cause.message})")
      }
    }
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
