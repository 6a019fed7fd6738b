// Stand-in for the host platform's extension area: what the loaded plugin descriptors (META-INF/plugin.xml) register:
// extension points and extensions by qualified name (services and startup activities among them), actions by id,
// listeners by topic.
package com.intellij.openapi.extensions

import com.intellij.openapi.components.Service
import org.w3c.dom.Element
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory

class ExtensionsArea(private val create: (className: String, ClassLoader) -> Any) {
  private val points = ConcurrentHashMap<String, ExtensionPoint<*>>()
  private val listeners = ArrayList<Triple<Service.Level, String, Pair<String, ClassLoader>>>()

  /** The ids of the plugins whose descriptors were loaded. */
  val pluginIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

  /** The ids of the actions of each group, by group id, in the order declared. */
  val groupChildren = LinkedHashMap<String, MutableList<String>>()

  /** Actions by id: the attributes of their declaration and the loader of their plugin. */
  val actions = LinkedHashMap<String, Pair<Map<String, String>, ClassLoader>>()

  /**
   * An unknown name creates an empty extension point here, where the platform throws for a point
   * that is not registered.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getExtensionPoint(name: String): ExtensionPoint<T> =
    points.computeIfAbsent(name) { ExtensionPoint<Any>(it, create) } as ExtensionPoint<T>

  /** Listener classes declared for [topicClassName] at [level]. */
  fun listeners(level: Service.Level, topicClassName: String): List<Pair<String, ClassLoader>> =
    synchronized(listeners) { listeners.filter { it.first == level && it.second == topicClassName }.map { it.third } }

  fun loadPluginXml(url: URL, loader: ClassLoader) {
    val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
    val pluginId = root.children("id").firstOrNull()?.textContent?.trim() ?: root.children("name").firstOrNull()?.textContent?.trim()
    pluginId?.let { pluginIds.add(it) }
    for (eps in root.children("extensionPoints")) for (ep in eps.children("extensionPoint")) {
      val name = ep.attr("qualifiedName") ?: "$pluginId.${ep.attr("name")}"
      ep.attr("beanClass")?.let { getExtensionPoint<Any>(name).beanClass = it }
    }
    for (extensions in root.children("extensions")) {
      val ns = extensions.attr("defaultExtensionNs") ?: extensions.attr("xmlns")
      for (extension in extensions.children(null)) {
        val name = if (ns != null) "$ns.${extension.tagName}" else extension.tagName
        // a bean whose class is a child element (<intentionAction><className>...</className></intentionAction>)
        val className = extension.children("className").firstOrNull()?.textContent?.trim()
        getExtensionPoint<Any>(name).register(extension.attributes() + listOfNotNull(className?.let { "implementation" to it }), loader)
      }
    }
    for (actionsElement in root.children("actions")) {
      actionsElement.getElementsByTagName("*").let { all -> (0 until all.length).map { all.item(it) as Element } }
        .filter { (it.tagName == "action" || it.tagName == "group") && it.attr("id") != null && it.attr("class") != null }
        .forEach { synchronized(actions) { actions[it.attr("id")!!] = it.attributes() to loader } }
      // a group's children: the actions and references declared in it, and those added to it by id
      actionsElement.getElementsByTagName("*").let { all -> (0 until all.length).map { all.item(it) as Element } }.forEach { element ->
        val childId = element.attr("id") ?: element.attr("ref")
        val parent = element.parentNode as? Element
        val groupId = if (element.tagName == "add-to-group") element.attr("group-id") else parent?.takeIf { it.tagName == "group" }?.attr("id")
        val addedId = if (element.tagName == "add-to-group") parent?.attr("id") else childId
        if (groupId != null && addedId != null && (element.tagName != "add-to-group" || parent != null)) {
          synchronized(actions) { groupChildren.getOrPut(groupId) { ArrayList() }.add(addedId) }
        }
      }
    }
    for ((tag, level) in listOf("applicationListeners" to Service.Level.APP, "projectListeners" to Service.Level.PROJECT)) {
      for (group in root.children(tag)) for (listener in group.children("listener")) {
        synchronized(listeners) { listeners.add(Triple(level, listener.attr("topic")!!, listener.attr("class")!! to loader)) }
      }
    }
  }

  private fun Element.attr(name: String): String? = getAttribute(name).takeIf { hasAttribute(name) }

  private fun Element.attributes(): Map<String, String> =
    (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }

  private fun Element.children(tag: String?): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }
}
