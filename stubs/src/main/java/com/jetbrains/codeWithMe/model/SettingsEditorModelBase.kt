// Stand-in for the remote-development model of a settings editor the backend describes.
package com.jetbrains.codeWithMe.model

abstract class SettingsEditorModelBase
