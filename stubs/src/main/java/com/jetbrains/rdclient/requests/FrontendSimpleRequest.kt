// Stand-in for the protocol client's request of the frontend: the protocol model it sends (a request of the IDE model) and how it is described in logs.
package com.jetbrains.rdclient.requests


abstract class FrontendSimpleRequest {
  abstract fun createModel(): Any
  abstract fun debugDescription(): String
}
