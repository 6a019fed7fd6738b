// Stand-in for the host platform's factory of run configurations of one kind, with its icon.
package com.intellij.execution.configurations

import javax.swing.Icon

open class ConfigurationFactory(val id: String, val icon: Icon?)
