package com.intellij.uml.java.project.v2

import com.intellij.icons.AllIcons
import com.intellij.uml.java.utils.DiagramJavaBundle

/** Shows or hides the test dependencies of the modules graph. */
class ToggleShowTestDependencies(model: ModuleGraphModel) :
  ToggleContentSettingBase(model, model::showTestDependencies, DiagramJavaBundle.message("action.show.test.dependencies"), AllIcons.Nodes.Test)
