// Stand-in for the host platform's search scope of some elements' subtrees.
package com.intellij.psi.search

import com.intellij.psi.PsiElement

class LocalSearchScope(vararg val scope: PsiElement) : SearchScope
