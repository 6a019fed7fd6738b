// Stand-in for the JavaScript plugin's cache of a detector's test data per file, computed again when the file changes.
package com.intellij.javascript.testing.detection

import com.intellij.lang.javascript.psi.JSFile
import java.util.WeakHashMap

class CachingJsTestFileIndexDataCollector(detector: JsTestFrameworkDetector, private val compute: (JSFile) -> JsTestFileIndexData) {
  private val cache = WeakHashMap<JSFile, Pair<Long, JsTestFileIndexData>>()

  fun getIndexData(jsFile: JSFile): JsTestFileIndexData = synchronized(cache) {
    cache[jsFile]?.takeIf { it.first == jsFile.modificationStamp }?.second
    ?: compute(jsFile).also { cache[jsFile] = jsFile.modificationStamp to it }
  }
}
