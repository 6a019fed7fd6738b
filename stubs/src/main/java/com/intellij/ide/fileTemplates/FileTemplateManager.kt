// Stand-in for the host platform's template manager: a project's code template is the file of its name under
// `.idea/fileTemplates/code/` when there is one, else the default; the defaults are empty. Every template can use the
// default properties.
package com.intellij.ide.fileTemplates

import com.intellij.openapi.project.Project
import java.io.File
import java.time.LocalDate
import java.util.Properties

class FileTemplateManager private constructor(private val project: Project) {
  fun getDefaultTemplate(name: String): FileTemplate = FileTemplate(name, "")

  fun getCodeTemplate(name: String): FileTemplate {
    val file = File(project.basePath ?: return getDefaultTemplate(name), ".idea/fileTemplates/code/$name.ft")
    return if (file.isFile) FileTemplate(name, file.readText()) else getDefaultTemplate(name)
  }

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
