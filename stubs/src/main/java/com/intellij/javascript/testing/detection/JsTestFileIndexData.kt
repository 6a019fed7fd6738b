// Stand-in for the JavaScript plugin's indexed test data of a file: the paths of its suites and tests.
package com.intellij.javascript.testing.detection

class JsTestFileIndexData(val elementPaths: Collection<String>, val hasData: Boolean)

fun emptyJsTestFileIndexData(): JsTestFileIndexData = JsTestFileIndexData(emptyList(), false)
