// Stand-in for the Rust plugin's PSI of a function, a named element of a parsed Rust file.
package org.ixbetec.lang.core.psi

import com.intellij.psi.impl.PsiElementBase
import org.ixbetec.lang.core.psi.ext.RsNamedElement

class RsFunction(vararg children: PsiElementBase) : PsiElementBase(*children), RsNamedElement
