package com.jetbrains.thinclient.projectView

import com.intellij.ide.dnd.aware.DnDAwareTree
import com.intellij.openapi.project.Project
import javax.swing.tree.TreeModel

/** The tree of a backend project view pane in [project]. */
class ThinClientProjectViewTree(val project: Project, model: TreeModel) : DnDAwareTree(model)
