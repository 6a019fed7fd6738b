// Stand-in for the JavaScript plugin's data of a package.json: its dependencies of each kind, read with Gson.
package com.intellij.javascript.nodejs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.openapi.vfs.VirtualFile

class PackageJsonData private constructor(private val json: JsonObject) {
  /** The dependencies of every kind, with the versions asked for. */
  val allDependencyEntries: Map<String, String>
    get() = KINDS.flatMap { kind -> json.getAsJsonObject(kind)?.entrySet().orEmpty().map { it.key to it.value.asString } }.toMap()

  /** The names of the dependencies of every kind. */
  val allDependencies: Set<String> get() = allDependencyEntries.keys

  fun isDependencyOfAnyType(name: String): Boolean = allDependencyEntries.containsKey(name)

  companion object {
    private val KINDS = listOf("dependencies", "devDependencies", "peerDependencies", "optionalDependencies")

    @JvmStatic
    fun getOrCreate(file: VirtualFile): PackageJsonData = PackageJsonData(
      try { JsonParser.parseString(String(file.contentsToByteArray(), Charsets.UTF_8)).asJsonObject } catch (e: Exception) { JsonObject() })
  }
}
