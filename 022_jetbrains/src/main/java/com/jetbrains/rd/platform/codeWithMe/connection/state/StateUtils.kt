/*
 * Declares a class that cannot be instantiated from outside, because its only constructor is
 * private.
 */
package com.jetbrains.rd.platform.codeWithMe.connection.state

class StateUtils private constructor()
