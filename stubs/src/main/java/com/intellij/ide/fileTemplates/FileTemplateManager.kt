// Stand-in for the host platform's template manager: a project's code template is the file of its name under
// `.idea/fileTemplates/code/` when there is one, else the default; the defaults are empty.
package com.intellij.ide.fileTemplates

import com.intellij.openapi.project.Project
import java.io.File

class FileTemplateManager private constructor(private val project: Project) {
  fun getDefaultTemplate(name: String): FileTemplate = FileTemplate(name, "")

  fun getCodeTemplate(name: String): FileTemplate {
    val file = File(project.basePath ?: return getDefaultTemplate(name), ".idea/fileTemplates/code/$name.ft")
    return if (file.isFile) FileTemplate(name, file.readText()) else getDefaultTemplate(name)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileTemplateManager = FileTemplateManager(project)
  }
}
