// Stand-in for the JavaScript plugin's test-framework markers: the nearest package.json at or above a folder names the
// framework among its dependencies.
package com.intellij.javascript.testing

import com.intellij.javascript.testing.detection.JsTestFrameworkDetector
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

fun hasFrameworkNamesDetectionMarker(project: Project, directory: VirtualFile, detector: JsTestFrameworkDetector): Boolean {
  val packageJson = generateSequence(directory) { it.parent }.firstNotNullOfOrNull { it.findChild("package.json") } ?: return false
  val json = runCatching { Json.parseToJsonElement(String(packageJson.contentsToByteArray())).jsonObject }.getOrNull() ?: return false
  return listOf("dependencies", "devDependencies", "peerDependencies").any { (json[it] as? JsonObject)?.containsKey(detector.frameworkName) == true }
}
