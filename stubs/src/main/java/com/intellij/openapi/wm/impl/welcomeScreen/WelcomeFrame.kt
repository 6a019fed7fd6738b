// Stand-in for the host platform's welcome window, shown when no project is open.
package com.intellij.openapi.wm.impl.welcomeScreen

import com.intellij.openapi.project.ProjectManager
import java.awt.GraphicsEnvironment
import javax.swing.JFrame

object WelcomeFrame {
  @JvmStatic
  fun showIfNoProjectOpened() {
    if (ProjectManager.getInstance().openProjects.isNotEmpty() || GraphicsEnvironment.isHeadless()) return
    JFrame("Welcome").apply { setSize(640, 480); isVisible = true }
  }
}
