package com.intellij.uml.undo

import com.intellij.diagram.DiagramBuilder
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/** The diagrams of a project that follow changes of the code they show, until they are disposed. */
@Service(Service.Level.PROJECT)
class UmlRefactoringElementListenerProvider {
  /**
   * Copy-on-write lets callers iterate while builders are added or removed.
   */
  val builders = CopyOnWriteArrayList<DiagramBuilder>()

  fun addBuilder(builder: DiagramBuilder) {
    builders.add(builder)
    // Removal on disposal keeps disposed builders out. Adding a builder twice lists it twice.
    Disposer.register(builder) { builders.remove(builder) }
  }

  companion object {
    @JvmStatic fun getInstance(project: Project): UmlRefactoringElementListenerProvider = project.getService(UmlRefactoringElementListenerProvider::class.java)
  }
}
