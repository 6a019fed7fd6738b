// Stand-in for the JavaScript plugin's stub of a literal type, of the literal's PSI type [T].
package com.intellij.lang.javascript.psi.stubs

import com.intellij.psi.PsiElement

interface TypeScriptLiteralTypeStub<T : PsiElement?> : JSStubElement<PsiElement>
