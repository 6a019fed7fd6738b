// Stand-in for the host platform's session of one client: the services registered for clients
// (`<projectService client="..." serviceInterface=... serviceImplementation=...>`), one instance per session.
package com.intellij.openapi.client

interface ClientSession {
  fun <T> getService(serviceClass: Class<T>): T?
}
