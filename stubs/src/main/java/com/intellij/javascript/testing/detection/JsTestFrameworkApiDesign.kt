// Stand-in for the JavaScript plugin's kinds of test API: globals (describe/it) or imported functions.
package com.intellij.javascript.testing.detection

enum class JsTestFrameworkApiDesign { GLOBAL_VARIABLES }
