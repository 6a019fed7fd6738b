// Stand-in for the remote-development platform's lookup of a project by the id the protocol carries (its folder).
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager

fun String.toProject(): Project = ProjectManager.getInstance().openProjects.first { it.basePath == this }
