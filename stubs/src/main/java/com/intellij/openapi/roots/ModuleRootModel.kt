// Stand-in for the host platform's root model of a module: its dependencies, read from its module file
// (<orderEntry type="module" module-name="b" scope="TEST" exported=""/>, <orderEntry type="library" name="junit"/>).
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import java.nio.file.Files
import javax.xml.parsers.DocumentBuilderFactory

class ModuleRootModel(val module: Module) {
  val orderEntries: List<OrderEntry> by lazy {
    val manager = ModuleManager.getInstance(module.project)
    val file = manager.moduleFilesByModule[module]?.takeIf { Files.exists(it) } ?: return@lazy emptyList()
    val entries = Files.newInputStream(file).use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.getElementsByTagName("orderEntry")
    (0 until entries.length).map { entries.item(it) as org.w3c.dom.Element }.mapNotNull { entry ->
      val scope = entry.getAttribute("scope").takeIf { it.isNotEmpty() }?.let(DependencyScope::valueOf) ?: DependencyScope.COMPILE
      val exported = entry.hasAttribute("exported")
      // Only module and library entries are kept; the host's list also holds the module's own
      // sources and its SDK.
      when (entry.getAttribute("type")) {
        "module" -> manager.findModuleByName(entry.getAttribute("module-name"))?.let { ModuleOrderEntry(it, scope, exported) }
        "library" -> LibraryOrderEntry(entry.getAttribute("name"), scope, exported)
        else -> null
      }
    }
  }
}
