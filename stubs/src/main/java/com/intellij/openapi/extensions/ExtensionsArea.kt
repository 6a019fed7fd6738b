// Stand-in for the host platform's extension area: the extensions the loaded plugin descriptors (META-INF/plugin.xml)
// register, by qualified extension-point name.
package com.intellij.openapi.extensions

import org.w3c.dom.Element
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory

class ExtensionsArea(private val create: (className: String, ClassLoader) -> Any) {
  private val points = ConcurrentHashMap<String, ExtensionPoint<*>>()

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getExtensionPoint(name: String): ExtensionPoint<T> =
    points.computeIfAbsent(name) { ExtensionPoint<Any>(it, create) } as ExtensionPoint<T>

  /** Registers the extensions the plugin descriptor at [url] lists. */
  fun loadPluginXml(url: URL, loader: ClassLoader) {
    val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
    for (extensions in root.children("extensions")) {
      val ns = extensions.attr("defaultExtensionNs")
      for (extension in extensions.children(null)) {
        val name = if (ns != null) "$ns.${extension.tagName}" else extension.tagName
        getExtensionPoint<Any>(name).register(extension.attributes(), loader)
      }
    }
  }

  private fun Element.attr(name: String): String? = getAttribute(name).takeIf { hasAttribute(name) }

  private fun Element.attributes(): Map<String, String> =
    (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }

  private fun Element.children(tag: String?): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }
}
