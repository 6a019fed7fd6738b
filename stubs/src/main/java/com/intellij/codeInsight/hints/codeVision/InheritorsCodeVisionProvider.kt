// Stand-in for the host platform's base of code vision providers that count inheritors.
package com.intellij.codeInsight.hints.codeVision

abstract class InheritorsCodeVisionProvider : CodeVisionProviderBase()
