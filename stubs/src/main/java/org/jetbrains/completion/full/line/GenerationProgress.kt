// Stand-in for the full-line core's progress of one generation: whether the model's context is built yet.
package org.jetbrains.completion.full.line

class GenerationProgress {
  @Volatile var contextInitialized: Boolean = false
}
