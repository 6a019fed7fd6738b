// Stand-in for the JavaScript plugin's PSI of a computed member name, `[key]`.
package com.intellij.lang.ecmascript6.psi

import com.intellij.psi.PsiElement

interface ES6ComputedName : PsiElement
