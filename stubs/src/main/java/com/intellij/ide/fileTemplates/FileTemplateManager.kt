// Stand-in for the host platform's file-template manager: the properties every template can use.
package com.intellij.ide.fileTemplates

import com.intellij.openapi.project.Project
import java.time.LocalDate
import java.util.Properties

class FileTemplateManager private constructor(private val project: Project) {
  /** PROJECT_NAME, USER, DATE and YEAR. */
  val defaultProperties: Properties
    get() = Properties().apply {
      val today = LocalDate.now()
      setProperty("PROJECT_NAME", project.name)
      setProperty("USER", System.getProperty("user.name"))
      setProperty("DATE", today.toString())
      setProperty("YEAR", today.year.toString())
    }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileTemplateManager = FileTemplateManager(project)
  }
}
