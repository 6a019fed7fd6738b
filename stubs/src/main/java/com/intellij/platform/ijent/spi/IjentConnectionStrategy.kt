// Stand-in for the remote agent's way of talking to a deployed agent; here always over its process's streams.
package com.intellij.platform.ijent.spi

interface IjentConnectionStrategy {
  object Default : IjentConnectionStrategy
}
