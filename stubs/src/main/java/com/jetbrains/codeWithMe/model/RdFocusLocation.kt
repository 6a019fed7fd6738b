// Stand-in for the collaboration model of where a client's focus is.
package com.jetbrains.codeWithMe.model

abstract class RdFocusLocation
