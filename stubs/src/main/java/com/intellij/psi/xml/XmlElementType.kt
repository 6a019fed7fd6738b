// Stand-in for the host platform's node types of XML trees, which JSX tags are built of too.
package com.intellij.psi.xml

import com.intellij.psi.tree.IElementType

object XmlElementType {
  @JvmField val XML_TAG = IElementType("XML_TAG")
}
