// Stand-in for the host's base of diagram element managers: the provider a manager serves.
package com.intellij.diagram

abstract class AbstractDiagramElementManager<T> : DiagramElementManager<T> {
  private var provider: DiagramProvider<T>? = null

  fun getProvider(): DiagramProvider<T>? = provider

  fun setUmlProvider(provider: DiagramProvider<T>) {
    this.provider = provider
  }
}
