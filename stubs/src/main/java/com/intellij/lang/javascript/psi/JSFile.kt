// Stand-in for the JavaScript plugin's PSI file of JavaScript or TypeScript code.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiFile

interface JSFile : PsiFile
