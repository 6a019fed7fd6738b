package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/** The project's scope that the clients' editor composites run in: cancelled with the project. */
@Service(Service.Level.PROJECT)
class GuestFileEditorManagerScopeHolder(val project: Project, val coroutineScope: CoroutineScope)
