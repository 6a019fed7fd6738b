// Stand-in for the Java plugin's PSI: a type.
package com.intellij.psi

interface PsiType
