// Stand-in for the host platform's settings XML helpers: a custom field is a child tag with a "value" attribute.
package com.intellij.openapi.util

import org.jdom.Element

object JDOMExternalizerUtil {
  @JvmStatic
  fun writeCustomField(parent: Element, fieldName: String, value: String?) {
    if (value != null) parent.addContent(Element(fieldName).setAttribute("value", value))
  }

  /** A child tag named [tagName] with a "value" attribute for each of [values]. */
  @JvmStatic
  fun addChildrenWithValueAttribute(parent: Element, tagName: String, values: List<String>) {
    values.forEach { writeCustomField(parent, tagName, it) }
  }

  @JvmStatic
  fun getChildrenValueAttributes(parent: Element, tagName: String): List<String> =
    parent.getChildren(tagName).mapNotNull { (it as Element).getAttributeValue("value") }

  @JvmStatic
  fun readCustomField(parent: Element, fieldName: String): String? = parent.getChild(fieldName)?.getAttributeValue("value")
}
