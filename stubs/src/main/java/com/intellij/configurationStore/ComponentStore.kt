// Stand-in for the host platform's settings store: the state of each persistent component as XML in
// <config>/options/<storage file>, one <component name=...> element each; read when the component is created,
// written when its container is disposed. State fields: strings, numbers, booleans, enums, collections of strings and
// maps of strings to strings or numbers; fields marked transient (or @Transient) are left out, and where some are
// marked @Property, the others.
package com.intellij.configurationStore

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import org.w3c.dom.Element
import java.lang.reflect.Modifier
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

object ComponentStore {
  private fun file(state: State): Path = PathManager.getConfigDir().resolve("options").resolve(state.storages.first().value)

  private fun document(file: Path) = DocumentBuilderFactory.newInstance().newDocumentBuilder().let {
    if (Files.exists(file)) it.parse(file.toFile()) else it.newDocument().apply { appendChild(createElement("application")) }
  }

  /** The state's fields; in a class that marks fields with @Property, only those (the host keeps no other private field). */
  private fun fields(cls: Class<*>) = cls.declaredFields.filter {
    !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isAnnotationPresent(com.intellij.util.xmlb.annotations.Transient::class.java)
  }.let { all -> all.filter { it.isAnnotationPresent(com.intellij.util.xmlb.annotations.Property::class.java) }.ifEmpty { all } }
    .onEach { it.isAccessible = true }

  private fun Element.children(tag: String) =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { it.tagName == tag }

  fun load(component: PersistentStateComponent<*>) {
    val annotation = component.javaClass.getAnnotation(State::class.java) ?: return
    val element = document(file(annotation)).documentElement.children("component").firstOrNull { it.getAttribute("name") == annotation.name }
    if (element == null) return component.noStateLoaded()
    val state = component.getState()!!.javaClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    for (field in fields(state.javaClass)) {
      val tag = element.children(field.name).firstOrNull() ?: continue
      @Suppress("UNCHECKED_CAST")
      when (field.type) {
        // Only String, int, boolean and long are read as such here; a field of any other
        // non-collection, non-enum type, such as double or a boxed Integer, keeps its constructor
        // value, whereas the host platform's XML serializer reads those too.
        String::class.java -> field.set(state, tag.textContent)
        Integer.TYPE -> field.setInt(state, tag.textContent.toInt())
        java.lang.Boolean.TYPE -> field.setBoolean(state, tag.textContent.toBoolean())
        java.lang.Long.TYPE -> field.setLong(state, tag.textContent.toLong())
        in listOf(Map::class.java, MutableMap::class.java) -> (field.get(state) as MutableMap<String, Any>).run {
          clear()
          // Any map value that parses as a long becomes a Long, whatever the map's declared value
          // type; the host platform's serializer converts by the declared type.
          tag.children("entry").forEach { put(it.getAttribute("key"), it.getAttribute("value").let { v -> v.toLongOrNull() ?: v }) }
        }
        else -> if (field.type.isEnum) field.set(state, field.type.enumConstants.first { (it as Enum<*>).name == tag.textContent })
        else (field.get(state) as? MutableCollection<String>)?.run { clear(); addAll(tag.children("value").map { it.textContent }) }
      }
    }
    @Suppress("UNCHECKED_CAST")
    (component as PersistentStateComponent<Any>).loadState(state)
  }

  fun save(component: PersistentStateComponent<*>) {
    val annotation = component.javaClass.getAnnotation(State::class.java) ?: return
    val state = component.getState() ?: return
    val file = file(annotation)
    val document = document(file)
    val root = document.documentElement
    root.children("component").filter { it.getAttribute("name") == annotation.name }.forEach { root.removeChild(it) }
    val element = document.createElement("component").apply { setAttribute("name", annotation.name) }
    for (field in fields(state.javaClass)) {
      val tag = element.appendChild(document.createElement(field.name))
      when (val value = field.get(state)) {
        is Collection<*> -> value.forEach { tag.appendChild(document.createElement("value")).textContent = it.toString() }
        is Map<*, *> -> value.forEach { (k, v) ->
          (tag.appendChild(document.createElement("entry")) as Element).apply { setAttribute("key", k.toString()); setAttribute("value", v.toString()) }
        }
        null -> element.removeChild(tag)
        else -> tag.textContent = value.toString()
      }
    }
    root.appendChild(element)
    Files.createDirectories(file.parent)
    TransformerFactory.newInstance().newTransformer().apply { setOutputProperty(OutputKeys.INDENT, "yes") }
      .transform(DOMSource(document), StreamResult(file.toFile()))
  }
}
