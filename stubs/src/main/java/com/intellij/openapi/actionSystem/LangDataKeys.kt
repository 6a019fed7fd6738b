// Stand-in for the host platform's data keys of languages and runs.
package com.intellij.openapi.actionSystem

import com.intellij.execution.ui.RunContentDescriptor

/**
 * The platform's LangDataKeys also inherits the common keys such as PROJECT; this object inherits
 * none and holds only these seven.
 */
object LangDataKeys {
  @JvmField val RUN_CONTENT_DESCRIPTOR: DataKey<RunContentDescriptor> = DataKey.create("RUN_CONTENT_DESCRIPTOR")
  @JvmField val IDE_VIEW: DataKey<com.intellij.ide.IdeView> = DataKey.create("IDEView")
  @JvmField val PSI_ELEMENT: DataKey<com.intellij.psi.PsiElement> = DataKey.create("psi.Element")
  @JvmField val PSI_ELEMENT_ARRAY: DataKey<Array<com.intellij.psi.PsiElement>> = DataKey.create("psi.Element.array")
  @JvmField val PASTE_TARGET_PSI_ELEMENT: DataKey<com.intellij.psi.PsiElement> = DataKey.create("psi.pasteTargetElement")
  @JvmField val MODULE_CONTEXT: DataKey<com.intellij.openapi.module.Module> = DataKey.create("context.Module")
  @JvmField val MODULE_CONTEXT_ARRAY: DataKey<Array<com.intellij.openapi.module.Module>> = DataKey.create("context.Module.Array")
}
