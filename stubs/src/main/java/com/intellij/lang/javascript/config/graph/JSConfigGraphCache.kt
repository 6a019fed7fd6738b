// Stand-in for the JavaScript plugin's import graphs: the files a tsconfig.json takes in (its folder's script files),
// and the files a file reaches through its relative imports.
package com.intellij.lang.javascript.config.graph

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class JSConfigGraphCache private constructor() {
  class Graph(val nodes: Set<VirtualFile>) {
    fun containsFile(file: VirtualFile): Boolean = file in nodes
  }

  fun getGraph(config: TypeScriptConfig): Graph {
    val nodes = LinkedHashSet<VirtualFile>()
    fun collect(dir: VirtualFile) {
      for (child in dir.children) {
        if (child.isDirectory) { if (child.name != "node_modules" && !child.name.startsWith(".")) collect(child) }
        else if (child.extension in SCRIPT_EXTENSIONS) nodes.add(child)
      }
    }
    config.configFile.parent?.let(::collect)
    return Graph(nodes)
  }

  fun getFileScopeGraph(file: VirtualFile): Graph {
    val nodes = LinkedHashSet<VirtualFile>()
    val queue = ArrayDeque(listOf(file))
    while (queue.isNotEmpty()) {
      val next = queue.removeFirst()
      if (!nodes.add(next)) continue
      val text = String(next.contentsToByteArray(), Charsets.UTF_8)
      for (match in IMPORT.findAll(text)) {
        val path = match.groupValues[1]
        SCRIPT_EXTENSIONS.firstNotNullOfOrNull { next.parent?.findFileByRelativePath("$path.$it") }
          ?.let(queue::add)
      }
    }
    return Graph(nodes)
  }

  companion object {
    private val SCRIPT_EXTENSIONS = listOf("ts", "tsx", "mts", "cts", "js", "jsx", "mjs", "cjs")
    private val IMPORT = Regex("""(?:from|import|require\()\s*['"](\.{1,2}/[^'"]+)['"]""")
    private val instance = JSConfigGraphCache()

    /**
     * The project argument is ignored and every project shares this one instance in this stub,
     * unlike the JavaScript plugin, where the cache is a service of each project.
     */
    @JvmStatic
    fun getService(project: Project): JSConfigGraphCache = instance
  }
}
