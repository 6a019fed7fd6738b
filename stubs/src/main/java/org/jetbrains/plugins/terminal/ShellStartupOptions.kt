// Stand-in for the terminal plugin's shell start options: the command and the folder it starts in.
package org.jetbrains.plugins.terminal

class ShellStartupOptions(val shellCommand: List<String>, val workingDirectory: String?)
