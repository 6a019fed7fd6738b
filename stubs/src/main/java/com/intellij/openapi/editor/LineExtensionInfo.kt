// Stand-in for the host platform's line extension: text painted after the end of an editor's line.
package com.intellij.openapi.editor

interface LineExtensionInfo
