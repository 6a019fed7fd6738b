// Stand-in for the Java plugin's PSI: a local variable.
package com.intellij.psi

interface PsiLocalVariable : PsiVariable
