// Stand-in for the Node.js plugin's interpreter in a Windows Subsystem for Linux distribution: never found here.
package com.intellij.javascript.nodejs.interpreter.wsl

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter

abstract class WslNodeInterpreter : NodeJsInterpreter()
