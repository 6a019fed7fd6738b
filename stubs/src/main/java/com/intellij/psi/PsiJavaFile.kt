// Stand-in for the Java plugin's PSI: a Java file, its top classes.
package com.intellij.psi

interface PsiJavaFile : PsiFile {
  val classes: Array<PsiClass>
}
