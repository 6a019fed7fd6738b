// Stand-in for the host platform's PSI element whose content is parsed on first use.
package com.intellij.psi.impl.source.tree

import com.intellij.psi.PsiElement

interface LazyParseablePsiElement : PsiElement
