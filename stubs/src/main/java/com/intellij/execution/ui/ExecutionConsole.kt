// Stand-in for the host platform's console of a run.
package com.intellij.execution.ui

interface ExecutionConsole
