// Stand-in for the host platform's description of a build: its id, title, folder and start.
package com.intellij.build

class DefaultBuildDescriptor(val id: Any, val title: String, val workingDir: String, val startTime: Long)
