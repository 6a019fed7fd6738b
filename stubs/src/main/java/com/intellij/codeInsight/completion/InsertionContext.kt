// Stand-in for the host platform's insertion context: the file and the offsets of the inserted item.
package com.intellij.codeInsight.completion

import com.intellij.psi.PsiFile

class InsertionContext(val file: PsiFile, val startOffset: Int, val tailOffset: Int)
