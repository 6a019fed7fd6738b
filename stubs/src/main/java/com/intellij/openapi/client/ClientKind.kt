// Stand-in for the host platform's kinds of client a session serves: the local user or a remote client.
package com.intellij.openapi.client

enum class ClientKind { LOCAL, REMOTE }
