// Stand-in for the host platform's mark of what can be navigated to.
package com.intellij.pom

interface Navigatable
