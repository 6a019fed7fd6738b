// Stand-in for the host platform's marker of what works while indexes are being built.
package com.intellij.openapi.project

interface DumbAware
