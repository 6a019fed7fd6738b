// Stand-in for the host platform's colour kinds of inlay hints.
package com.intellij.codeInsight.hints.declarative

enum class HintColorKind { Default, Parameter }
