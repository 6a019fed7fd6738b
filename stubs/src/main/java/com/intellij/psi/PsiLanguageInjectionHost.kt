// Stand-in for the host platform's injection host: an element whose text holds a fragment of another language.
package com.intellij.psi

interface PsiLanguageInjectionHost : PsiElement
