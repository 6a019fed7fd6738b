// Stand-in for the JavaScript plugin's PSI of a JSDoc comment, `/** ... */`.
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.PsiComment

interface JSDocComment : PsiComment, JSElement
