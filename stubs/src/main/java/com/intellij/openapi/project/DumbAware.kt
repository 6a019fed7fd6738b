// Stand-in for the host platform's marker of code that runs while indexes are being built.
package com.intellij.openapi.project

interface DumbAware
