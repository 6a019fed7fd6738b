// Stand-in for the Java plugin's PSI: the type of a class, and the class it names (null when none).
package com.intellij.psi

interface PsiClassType : PsiType {
  fun resolve(): PsiClass?
}
