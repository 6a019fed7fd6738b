// Stand-in for the host platform's leaf of a syntax tree: a token element with no children.
package com.intellij.psi.impl.source.tree

import com.intellij.psi.PsiElement

interface LeafElement : PsiElement
