// Stand-in for the Node.js plugin's interpreter on a remote host (none is configured here).
package com.intellij.javascript.nodejs.interpreter.remote;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;

public abstract class NodeJsRemoteInterpreter extends NodeJsInterpreter {
}
