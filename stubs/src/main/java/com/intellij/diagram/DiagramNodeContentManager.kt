// Stand-in for the host's diagram NodeContentManager: a strategy a diagram's data model holds.
package com.intellij.diagram

interface DiagramNodeContentManager
