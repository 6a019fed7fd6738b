// Stand-in for the host platform's process listener that ignores all it is not overridden for.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
