// Stand-in for the host platform's view of a build: the build's description and the console it shows.
package com.intellij.build

import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.project.Project

class BuildView(val project: Project, val console: ExecutionConsole?, val buildDescriptor: DefaultBuildDescriptor?) : ExecutionConsole
