// Stand-in for the host platform's marker of an action whose description is shown as its tooltip.
package com.intellij.openapi.actionSystem.ex

interface TooltipDescriptionProvider
