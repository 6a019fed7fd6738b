// Stand-in for the host platform's executor: how a configuration is run (run, debug, ...), by id.
package com.intellij.execution

open class Executor(val id: String)
