// Stand-in for the host platform's error of a run configuration that can't run as set.
package com.intellij.execution.configurations

open class RuntimeConfigurationException(message: String) : Exception(message)
