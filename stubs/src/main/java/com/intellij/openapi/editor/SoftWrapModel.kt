// Stand-in for the host platform's soft-wrap model: the lines an editor wraps to fit its width.
package com.intellij.openapi.editor

interface SoftWrapModel
