// Stand-in for the host debugger's value shown in a variables tree.
package com.intellij.xdebugger.frame

abstract class XValue
