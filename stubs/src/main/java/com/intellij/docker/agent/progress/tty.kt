// Stand-in for the container plugin's terminal helpers.
package com.intellij.docker.agent.progress

fun ttyClearPreviousLine(sink: TtySink) = sink.write("\u001b[1A\u001b[2K")
