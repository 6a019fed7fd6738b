/*
 * Build events for the build view, as a sealed hierarchy: every subtype passes the five shared
 * values to the base class and adds its own fields, so a handler tells events apart only by their
 * class. Events form a tree through parentId within one build, keyed by buildId.
 */
package com.jetbrains.rd.ide.model

/**
 * An event of a build for the other side's build view: the ids of the build, the event and its parent, time and message.
 */
sealed class BuildEventModel(val buildId: Long, val id: Long, val parentId: Long?, val eventTime: Long, val message: String)

/**
 * Opens a build: it carries the descriptor and, when there is one, the console to write output to.
 */
class StartBuildEventModel(val descriptor: BuildDescriptorModel, val consoleId: TextControlId?, buildId: Long, id: Long, parentId: Long?, eventTime: Long, message: String) :
    BuildEventModel(buildId, id, parentId, eventTime, message)

class StartEventModel(buildId: Long, id: Long, parentId: Long?, eventTime: Long, message: String) : BuildEventModel(buildId, id, parentId, eventTime, message)

/**
 * Has exactly the same fields as FinishEventModel, so code that handles finishes must check the
 * class to know which of the two it got.
 */
class FinishBuildEventModel(val result: BuildResultKindModel, buildId: Long, id: Long, parentId: Long?, eventTime: Long, message: String) :
    BuildEventModel(buildId, id, parentId, eventTime, message)

class FinishEventModel(val result: BuildResultKindModel, buildId: Long, id: Long, parentId: Long?, eventTime: Long, message: String) :
    BuildEventModel(buildId, id, parentId, eventTime, message)

/**
 * Ties a message to a file position and adds details; both of these may be null.
 */
class MessageEventModel(val kind: MessageEventKind, val group: String, val position: FilePositionModel?, val details: String?,
                        buildId: Long, id: Long, parentId: Long?, eventTime: Long, message: String) : BuildEventModel(buildId, id, parentId, eventTime, message)

class OutputBuildEventModel(val isStdOut: Boolean, buildId: Long, id: Long, parentId: Long?, eventTime: Long, message: String) :
    BuildEventModel(buildId, id, parentId, eventTime, message)

/**
 * Reports progress as progress out of total, in the named unit.
 */
class ProgressBuildEventModel(val total: Long, val progress: Long, val unit: String, buildId: Long, id: Long, parentId: Long?, eventTime: Long, message: String) :
    BuildEventModel(buildId, id, parentId, eventTime, message)

/**
 * Has only the shared fields of the base class.
 */
class PlainBuildEventModel(buildId: Long, id: Long, parentId: Long?, eventTime: Long, message: String) : BuildEventModel(buildId, id, parentId, eventTime, message)
