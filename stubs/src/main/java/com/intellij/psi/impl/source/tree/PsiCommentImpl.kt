// Stand-in for the host platform's parsed comment: a leaf holding the comment's text.
package com.intellij.psi.impl.source.tree

import com.intellij.psi.PsiComment
import com.intellij.psi.impl.PsiElementBase

class PsiCommentImpl(text: String) : PsiElementBase(text), PsiComment
