// Stand-in for the host platform's builder of what an inlay hint shows.
package com.intellij.codeInsight.hints.declarative

interface PresentationTreeBuilder {
  fun text(text: String)
}
