// Stand-in for the JavaScript plugin's detector of a test framework: which files and folders hold its tests.
package com.intellij.javascript.testing.detection

import com.intellij.javascript.testFramework.AbstractTestFileStructure
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface JsTestFrameworkDetector {
  /** The framework's package name in package.json ("jest"). */
  val frameworkName: String

  val frameworkApiDesign: JsTestFrameworkApiDesign

  fun hasSupportSnapshotTestIntegrations(): Boolean

  fun findFileBasedIndexData(jsFile: JSFile): JsTestFileIndexData

  fun checkIsProbablyTestFile(jsFile: JSFile): Boolean

  fun hasTestsUnderDirectory(project: Project, directory: VirtualFile): Boolean

  fun findTestsStructure(jsFile: JSFile): AbstractTestFileStructure?
}
