// Stand-in for the Rust plugin's named PSI element (items that carry a name).
package org.ixbetec.lang.core.psi.ext

import com.intellij.psi.PsiElement

interface RsNamedElement : PsiElement
