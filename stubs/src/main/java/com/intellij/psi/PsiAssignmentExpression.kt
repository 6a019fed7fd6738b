// Stand-in for the Java plugin's PSI: an assignment.
package com.intellij.psi

interface PsiAssignmentExpression : PsiExpression
