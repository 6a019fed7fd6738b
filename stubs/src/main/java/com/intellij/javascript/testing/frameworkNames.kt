// Stand-in for the JavaScript plugin's test-framework markers: the nearest package.json at or above a folder names the
// framework among its dependencies.
package com.intellij.javascript.testing

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.testing.detection.JsTestFrameworkDetector
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

fun hasFrameworkNamesDetectionMarker(project: Project, directory: VirtualFile, detector: JsTestFrameworkDetector): Boolean {
  val packageJson = generateSequence(directory) { it.parent }.firstNotNullOfOrNull { it.findChild("package.json") } ?: return false
  return PackageJsonData.getOrCreate(packageJson).isDependencyOfAnyType(detector.frameworkName)
}
