package com.jetbrains.thinclient.projectView

import com.intellij.openapi.project.Project

/** A backend project view pane bound to a project of the frontend. */
class ThinClientProjectViewPaneBinding(val project: Project, val model: ThinClientProjectViewModel)
