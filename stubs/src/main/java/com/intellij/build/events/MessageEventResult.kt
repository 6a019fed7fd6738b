// Stand-in for the host platform's details of a build message.
package com.intellij.build.events

interface MessageEventResult {
  val details: String?
}
