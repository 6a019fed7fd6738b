// Stand-in for the Java plugin's PSI: a return statement.
package com.intellij.psi

interface PsiReturnStatement : PsiStatement
