// Stand-in for the JavaScript plugin's data of a package.json: its dependencies of each kind, its name, typings and other
// fields, read with Gson.
package com.intellij.javascript.nodejs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.lang.javascript.frameworks.modules.JSModuleMapping
import com.intellij.lang.javascript.frameworks.modules.JSModulePathMappings
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitutionImpl
import com.intellij.openapi.vfs.VirtualFile

class PackageJsonData private constructor(private val json: JsonObject) {
  /** The dependencies of every kind, with the versions asked for. */
  val allDependencyEntries: Map<String, String>
    get() = KINDS.flatMap { kind -> json.getAsJsonObject(kind)?.entrySet().orEmpty().map { it.key to it.value.asString } }.toMap()

  /** The names of the dependencies of every kind. */
  val allDependencies: Set<String> get() = allDependencyEntries.keys

  fun isDependencyOfAnyType(name: String): Boolean = allDependencyEntries.containsKey(name)

  val name: String? get() = getStringField("name")

  /** The declaration file the package names ("types" or "typings"). */
  val typings: String? get() = (json.get("types") ?: json.get("typings"))?.takeIf { it.isJsonPrimitive }?.asString

  fun hasTypings(): Boolean = typings != null || json.has("typesVersions")

  /** The path mappings of "typesVersions" by their range of TypeScript versions, as written. */
  val typingsVersionMappings: Map<String, JSModulePathMappings<JSModulePathSubstitution>>
    get() = json.getAsJsonObject("typesVersions")?.entrySet().orEmpty().associate { (range, paths) ->
      range to JSModulePathMappings.build(paths.asJsonObject.entrySet().map { (pattern, targets) ->
        JSModulePathSubstitutionImpl(pattern, targets.asJsonArray.map { JSModuleMapping(it.asString) }) as JSModulePathSubstitution
      })
    }

  /** The text of the string [field]; null where the package.json has none. */
  fun getStringField(field: String): String? = json.get(field)?.takeIf { it.isJsonPrimitive }?.asString

  fun hasField(field: String): Boolean = json.has(field)

  companion object {
    private val KINDS = listOf("dependencies", "devDependencies", "peerDependencies", "optionalDependencies")

    @JvmStatic
    fun getOrCreate(file: VirtualFile): PackageJsonData = PackageJsonData(
      try { JsonParser.parseString(String(file.contentsToByteArray(), Charsets.UTF_8)).asJsonObject } catch (e: Exception) { JsonObject() })
  }
}
