// Stand-in for the host platform's factory of run configurations of one kind, with its icon.
package com.intellij.execution.configurations

import com.intellij.openapi.project.Project
import javax.swing.Icon

/**
 * The platform leaves createTemplateConfiguration abstract; here it throws unless overridden.
 */
open class ConfigurationFactory(val id: String, val icon: Icon?) {
  /** The configuration the run manager copies into each new one of this kind. */
  open fun createTemplateConfiguration(project: Project): RunConfiguration = throw UnsupportedOperationException("$id makes no configurations")
}
