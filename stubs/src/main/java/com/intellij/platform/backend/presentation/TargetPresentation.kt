// Stand-in for the host platform's presentation of a target: its text, icon, colours, container and location.
package com.intellij.platform.backend.presentation

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import javax.swing.Icon

class TargetPresentation private constructor(
  val presentableText: String, val backgroundColor: Color?, val icon: Icon?,
  val containerText: String?, val containerTextAttributes: TextAttributes?, val locationText: String?, val locationIcon: Icon?,
) {
  class Builder internal constructor(private val presentableText: String) {
    private var backgroundColor: Color? = null
    private var icon: Icon? = null
    private var containerText: String? = null
    private var containerTextAttributes: TextAttributes? = null
    private var locationText: String? = null
    private var locationIcon: Icon? = null

    /**
     * Each setter changes and returns this same builder, where the platform's builder returns a
     * new copy.
     */
    fun backgroundColor(color: Color?) = apply { backgroundColor = color }
    fun icon(icon: Icon?) = apply { this.icon = icon }
    fun containerText(text: String?, attributes: TextAttributes?) = apply { containerText = text; containerTextAttributes = attributes }
    fun locationText(text: String?, icon: Icon?) = apply { locationText = text; locationIcon = icon }
    fun presentation() = TargetPresentation(presentableText, backgroundColor, icon, containerText, containerTextAttributes, locationText, locationIcon)
  }

  companion object {
    @JvmStatic fun builder(presentableText: String): Builder = Builder(presentableText)
  }
}
