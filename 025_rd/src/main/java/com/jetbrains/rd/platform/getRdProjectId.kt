package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectId

/** The id the clients know this project by: its location. */
fun Project.getRdProjectId(): RdProjectId = RdProjectId(basePath ?: name)
