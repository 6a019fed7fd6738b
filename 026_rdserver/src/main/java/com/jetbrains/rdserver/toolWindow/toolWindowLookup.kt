package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.viewModel.extraction.ToolWindowViewModelExtractor

private val TOOL_WINDOW_EP = ExtensionPointName<Any>("com.intellij.toolWindow")

/** The view-model extractor that takes the tool window [id] for [session]'s client. */
internal fun findViewModelExtractor(id: String, session: ClientProjectSession): ToolWindowViewModelExtractor? =
  ToolWindowViewModelExtractor.EP_NAME.extensionList.firstOrNull { it.isApplicable(id, session) }

/** The factory that a plugin registers for the tool window [id] (`<toolWindow id=... factoryClass=...>`). */
internal fun findToolWindowFactory(id: String): ToolWindowFactory? {
  // Only the first registration of the id counts; none, or one without factoryClass, gives null.
  val (attributes, loader) = TOOL_WINDOW_EP.point.attributeList.firstOrNull { it.first["id"] == id } ?: return null
  val factoryClass = attributes["factoryClass"] ?: return null
  // A new factory on each call, through its no-argument constructor, with the class initialized in
  // its plugin's loader.
  return Class.forName(factoryClass, true, loader).getDeclaredConstructor().newInstance() as ToolWindowFactory
}
