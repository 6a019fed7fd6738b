// Stand-in for the host platform's attachment of an error report: a named text.
package com.intellij.openapi.diagnostic

class Attachment(val path: String, val displayText: String)
