// Stand-in for the host platform's gutter run markers: a contributor gives an element's icon, actions and tooltip.
package com.intellij.execution.lineMarker

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiElement
import javax.swing.Icon

abstract class RunLineMarkerContributor {
  class Info(val icon: Icon?, val actions: Array<out AnAction>, val tooltipProvider: ((PsiElement) -> String)?)

  abstract fun getInfo(element: PsiElement): Info?
}
