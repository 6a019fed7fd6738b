// Stand-in for the Node.js plugin's description of a package to look for: its name.
package com.intellij.javascript.nodejs.util

class NodePackageDescriptor(val name: String)
