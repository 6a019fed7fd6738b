// Stand-in for the host platform's syntax highlighter of a language.
package com.intellij.openapi.fileTypes

interface SyntaxHighlighter
