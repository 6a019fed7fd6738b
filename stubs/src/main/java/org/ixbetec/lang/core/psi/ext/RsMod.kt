// Stand-in for the Rust plugin's module PSI (a Rust file is a module).
package org.ixbetec.lang.core.psi.ext

import com.intellij.psi.PsiElement

interface RsMod : PsiElement
