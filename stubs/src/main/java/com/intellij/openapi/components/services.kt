// Stand-in for the host platform's service shorthands.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().service()

inline fun <reified T : Any> ComponentManager.service(): T =
  getService(T::class.java) as T? ?: throw IllegalStateException("Cannot find service ${T::class.java.name}")

inline fun <reified T : Any> serviceOrNull(): T? = ApplicationManager.getApplication().getService(T::class.java)

suspend inline fun <reified T : Any> serviceAsync(): T = service()

suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = service()

private val sessionServices = java.util.concurrent.ConcurrentHashMap<Pair<com.intellij.openapi.client.ClientAppSession, Class<*>>, Any>()

/** The service [T] of a client's session: one per session, made with the session or with no argument. */
@Suppress("UNCHECKED_CAST")
suspend inline fun <reified T : Any> com.intellij.openapi.client.ClientAppSession.serviceAsync(): T = sessionService(this, T::class.java) as T

fun sessionService(session: com.intellij.openapi.client.ClientAppSession, type: Class<*>): Any = sessionServices.computeIfAbsent(session to type) {
  type.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(com.intellij.openapi.client.ClientAppSession::class.java)) }?.newInstance(session)
    ?: type.getDeclaredConstructor().newInstance()
}
