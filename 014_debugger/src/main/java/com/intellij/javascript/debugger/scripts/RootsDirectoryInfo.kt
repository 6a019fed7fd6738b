package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.util.Url
import javax.swing.Icon

/** A group of the scripts tree (evaluated, libraries, no domain); [weight] orders the groups. */
class RootsDirectoryInfo(name: String, url: Url, icon: Icon, val debugProcess: JavaScriptDebugProcess<*>, val weight: Int)
  : ScriptDirectoryInfo(name, url, icon)
