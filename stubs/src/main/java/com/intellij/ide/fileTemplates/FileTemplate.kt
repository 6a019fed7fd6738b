// Stand-in for the host platform's file or code template: a named text.
package com.intellij.ide.fileTemplates

class FileTemplate(val name: String, val text: String)
