// Stand-in for the host platform's maker of smart pointers to PSI elements.
package com.intellij.psi

import com.intellij.openapi.project.Project

class SmartPointerManager private constructor() {
  fun <E : PsiElement> createSmartPsiElementPointer(element: E): SmartPsiElementPointer<E> = element.createSmartPointer()

  companion object {
    private val instance = SmartPointerManager()

    // Ignores the project, unlike the platform's per-project service.
    @JvmStatic
    fun getInstance(project: Project): SmartPointerManager = instance
  }
}
