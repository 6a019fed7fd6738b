package com.intellij.uml.core.actions.analysis

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper

/** The base of the diagram analysis dialogs. */
abstract class DiagramDialogBase(project: Project) : DialogWrapper(project)
