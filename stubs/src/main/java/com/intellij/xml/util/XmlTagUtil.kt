// Stand-in for the host platform's XML tag helpers.
package com.intellij.xml.util

import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlToken

/**
 * This stub takes the tag's first token, not the name token after the opening bracket as the
 * platform does.
 */
object XmlTagUtil {
  /** The name token of the tag's start tag: its first token. */
  @JvmStatic
  fun getStartTagNameElement(tag: XmlTag): XmlToken? = tag.children.filterIsInstance<XmlToken>().firstOrNull()
}
