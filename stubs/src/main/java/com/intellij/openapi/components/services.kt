// Stand-in for the host platform's service shorthands.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().service()

inline fun <reified T : Any> ComponentManager.service(): T =
  getService(T::class.java) as T? ?: throw IllegalStateException("Cannot find service ${T::class.java.name}")

inline fun <reified T : Any> serviceOrNull(): T? = ApplicationManager.getApplication().getService(T::class.java)

suspend inline fun <reified T : Any> serviceAsync(): T = service()

suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = service()

/** A service of a client's session; the client-level services are held by the application's container here. */
inline fun <reified T : Any> com.intellij.openapi.client.ClientAppSession.service(): T = ApplicationManager.getApplication().service()

suspend inline fun <reified T : Any> com.intellij.openapi.client.ClientAppSession.serviceAsync(): T = service()
