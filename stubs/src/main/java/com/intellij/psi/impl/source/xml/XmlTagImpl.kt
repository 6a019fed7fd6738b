// Stand-in for the host platform's parsed XML tag: a node of the tree the caller builds, as the XML parser would.
package com.intellij.psi.impl.source.xml

import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.xml.XmlTag

class XmlTagImpl(override val name: String, vararg children: PsiElementBase) : PsiElementBase(*children), XmlTag
