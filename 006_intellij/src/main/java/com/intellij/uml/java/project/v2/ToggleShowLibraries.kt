package com.intellij.uml.java.project.v2

import com.intellij.icons.AllIcons
import com.intellij.uml.java.utils.DiagramJavaBundle

/** Shows or hides the libraries of the modules graph. */
class ToggleShowLibraries(model: ModuleGraphModel) :
  ToggleContentSettingBase(model, model::showLibraries, DiagramJavaBundle.message("action.show.libraries"), AllIcons.Nodes.PpLib)
