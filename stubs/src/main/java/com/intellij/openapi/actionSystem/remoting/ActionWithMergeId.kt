// Stand-in for the host platform's action that goes to remote clients under an id shared with its frontend twin.
package com.intellij.openapi.actionSystem.remoting

interface ActionWithMergeId {
  val mergeId: String
}
