/*
 * Detects Jest test files by reading the Jasmine-style test structure that is cached for each
 * file. A caching collector turns that structure into index data. The same data serves both the
 * index lookup and the check for a probable test file, while findTestsStructure returns the
 * structure itself. Directory detection looks for a framework-name marker rather than reading file
 * contents.
 */
package com.intellij.javascript.jest

import com.intellij.javascript.testFramework.AbstractTestFileStructure
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructure
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder
import com.intellij.javascript.testing.detection.CachingJsTestFileIndexDataCollector
import com.intellij.javascript.testing.detection.JsTestFileIndexData
import com.intellij.javascript.testing.detection.JsTestFrameworkApiDesign
import com.intellij.javascript.testing.detection.JsTestFrameworkDetector
import com.intellij.javascript.testing.detection.JsTestFrameworkDetectors
import com.intellij.javascript.testing.detection.emptyJsTestFileIndexData
import com.intellij.javascript.testing.hasFrameworkNamesDetectionMarker
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class JestDetector : JsTestFrameworkDetector {

  override val frameworkName: String = "jest"

  /**
   * The framework's API is declared as global variables, not imports.
   */
  override val frameworkApiDesign: JsTestFrameworkApiDesign = JsTestFrameworkApiDesign.GLOBAL_VARIABLES

  override fun hasSupportSnapshotTestIntegrations(): Boolean = true

  /**
   * The cast expects a JasmineFileStructure for every file, and any other result throws a
   * ClassCastException.
   */
  private val indexDataCollector = CachingJsTestFileIndexDataCollector(this) { jsFile ->
    val structure = JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(jsFile) as JasmineFileStructure
    if (structure.isEmpty()) {
      emptyJsTestFileIndexData()
    }
    else {
      // Element paths are joined with the NUL character as the separator.
      JsTestFileIndexData(structure.collectElementPaths("\u0000"), true)
    }
  }

  override fun findFileBasedIndexData(jsFile: JSFile): JsTestFileIndexData = indexDataCollector.getIndexData(jsFile)

  /**
   * It shares the collector with findFileBasedIndexData, so both answer from the same result for
   * each file.
   */
  override fun checkIsProbablyTestFile(jsFile: JSFile): Boolean = indexDataCollector.getIndexData(jsFile).hasData

  override fun hasTestsUnderDirectory(project: Project, directory: VirtualFile): Boolean {
    return hasFrameworkNamesDetectionMarker(project, directory, this)
  }

  override fun findTestsStructure(jsFile: JSFile): AbstractTestFileStructure? {
    return JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(jsFile)
  }

  companion object {
    /**
     * Looks up the registered JestDetector and fails when none is registered.
     */
    fun getInstance(): JestDetector = JsTestFrameworkDetectors.getDetectorOrFail(JestDetector::class.java)
  }
}
