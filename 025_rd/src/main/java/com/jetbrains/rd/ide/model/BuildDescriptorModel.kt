package com.jetbrains.rd.ide.model

/**
 * A build as the other side's build view shows it, with how its tool window behaves when it is unknown.
 */
data class BuildDescriptorModel(val id: Long, val title: String, val workingDir: String, val startTime: Long,
                                val activateToolWindowWhenAdded: Boolean?, val activateToolWindowWhenFailed: Boolean?, val autoFocusContent: Boolean?)

/**
 * Result of a whole build or of one event in it.
 */
enum class BuildResultKindModel { Success, Failure, Skipped, Other }

enum class MessageEventKind { Error, Warning, Info, Statistics, Simple }

/**
 * Where a build message points in a file; path is a plain string.
 */
data class FilePositionModel(val path: String, val line: Int, val column: Int)
