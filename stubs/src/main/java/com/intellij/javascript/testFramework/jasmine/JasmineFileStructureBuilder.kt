// Stand-in for the JavaScript plugin's builder of Jasmine-style test structures, cached per file version. It reads the
// describe/it/test calls with a literal name from the file's text, nesting by braces.
package com.intellij.javascript.testFramework.jasmine

import com.intellij.javascript.testFramework.AbstractTestFileStructure
import com.intellij.lang.javascript.psi.JSFile
import java.util.WeakHashMap

class JasmineFileStructureBuilder private constructor() {
  private val cache = WeakHashMap<JSFile, Pair<Long, JasmineFileStructure>>()

  fun fetchCachedTestFileStructure(jsFile: JSFile): AbstractTestFileStructure = synchronized(cache) {
    cache[jsFile]?.takeIf { it.first == jsFile.modificationStamp }?.second
    ?: JasmineFileStructure(jsFile, paths(jsFile.text)).also { cache[jsFile] = jsFile.modificationStamp to it }
  }

  private fun paths(text: String): List<List<String>> {
    val suites = ArrayList<Pair<String, Int>>()
    val paths = ArrayList<List<String>>()
    var depth = 0
    for (match in CALL_OR_BRACE.findAll(text)) {
      when (match.value) {
        "{" -> depth++
        "}" -> { depth--; while (suites.isNotEmpty() && suites.last().second >= depth) suites.removeAt(suites.size - 1) }
        else -> {
          val name = match.groupValues[3]
          paths.add(suites.map { it.first } + name)
          if (match.groupValues[1] == "describe") suites.add(name to depth)
        }
      }
    }
    return paths
  }

  companion object {
    /**
     * This stub counts only describe, it and test calls whose name is a literal, found in the raw
     * text; the plugin's builder walks the PSI and also knows forms such as xdescribe or fit.
     */
    private val CALL_OR_BRACE = Regex("""\b(describe|it|test)\s*\(\s*(['"`])(.*?)\2|[{}]""")
    private val instance = JasmineFileStructureBuilder()

    @JvmStatic
    fun getInstance(): JasmineFileStructureBuilder = instance
  }
}
