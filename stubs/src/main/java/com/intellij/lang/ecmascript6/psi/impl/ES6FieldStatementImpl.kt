// Stand-in for the JavaScript plugin's PSI of a class's field statement: its modifiers and its fields.
package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.psi.impl.PsiElementBase

open class ES6FieldStatementImpl(vararg children: PsiElementBase) : PsiElementBase(*children)
