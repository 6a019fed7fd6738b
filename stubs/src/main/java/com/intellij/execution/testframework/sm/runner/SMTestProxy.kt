// Stand-in for the host platform's node of a test tree built from test events: its name and location URL.
package com.intellij.execution.testframework.sm.runner

import com.intellij.execution.testframework.AbstractTestProxy

class SMTestProxy(val name: String, val isSuite: Boolean, val locationUrl: String?) : AbstractTestProxy()
