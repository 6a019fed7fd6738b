/*
 * Sends statistics events to the LLMC recorder's event group when a completion is inserted, and
 * again as that inserted text changes over time. logInsertedSuggestion reads the current context
 * message from InlineCompletionDetailedService and decides whether to log, using request id
 * sampling and a cache of context content hashes. After logging, it records those hashes, so later
 * events send only hashes for content already sent. logSuggestionInsertedState logs a lighter
 * follow-up event keyed by the same request id.
 */
package com.intellij.ml.llm.completion.cloud.logs

import com.github.benmanes.caffeine.cache.Caffeine
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.StatisticsEventLoggerProvider
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.eventLog.events.ObjectEventData
import com.intellij.internal.statistic.eventLog.events.ObjectListEventField
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.ml.llm.core.statistics.llmc.RequestPrivateData
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import java.time.Duration
import kotlin.math.abs

/**
 * Logs Inline code completion suggestions in detail if
 * a completion result is inserted into main editor document.
 */

internal object InlineCompletionDetailedCollector : CounterUsagesCollector() {
  private val EP_NAME = ExtensionPointName.create<StatisticsEventLoggerProvider>("com.intellij.statistic.eventLog.eventLoggerProvider")
  /**
   * Resolved on first use to the first registered logger provider whose recorderId is LLMC, or to
   * null if there is none.
   */
  private val llmcRecorder: Lazy<StatisticsEventLoggerProvider?> = lazy { EP_NAME.extensionList.firstOrNull { it.recorderId == "LLMC" } }

  private val group: EventLogGroup = EventLogGroup(
    "llmc.inline.completion", 1, "LLMC",
    "Detailed logs of code completions with inserted text and context"
  )

  /**
   * Remembers the hashCode of each context item content already logged, up to 1000 entries. Each
   * entry is dropped after five minutes without access, and the stored value is only a marker.
   */
  private val contextItemCache = Caffeine.newBuilder().maximumSize(1000).expireAfterAccess(Duration.ofMinutes(5)).build<Int, Int>()

  private val REQUEST_ID = EventFields.AnonymizedId

  private val INSERTED_TEXT = RequestPrivateData("insertedText")

  // Original insertion data
  private val PREFIX: RequestPrivateData = RequestPrivateData("prefix")
  private val SUFFIX: RequestPrivateData = RequestPrivateData("suffix")
  private val OFFSET_START = EventFields.Int("offsetStart")
  private val OFFSET_END = EventFields.Int("offsetEnd")

  // File to insert in
  private val FILE_NAME: RequestPrivateData = RequestPrivateData("filename")
  private val FILE_EXTENSION: RequestPrivateData = RequestPrivateData("extension")

  // Context Items
  private val CONTEXT_ITEM_TYPE: RequestPrivateData = RequestPrivateData("type")
  private val CONTEXT_ITEM_FILEPATH: RequestPrivateData = RequestPrivateData("filepath")
  private val CONTEXT_ITEM_CONTENT: RequestPrivateData = RequestPrivateData("content")
  private val CONTEXT_ITEM_CONTENT_HASH: IntEventField = EventFields.Int("content_hash") // always public

  // Attached context items data
  private val CONTEXT_ITEMS: ObjectListEventField = ObjectListEventField(
      "items", CONTEXT_ITEM_TYPE, CONTEXT_ITEM_FILEPATH, CONTEXT_ITEM_CONTENT, CONTEXT_ITEM_CONTENT_HASH
  )

  /**
   * Read from the LLMC recorder options on every access, or 10 when the recorder or the option is
   * absent. logInsertedSuggestion compares it against abs(requestId) % 100.
   */
  private val fullLogShare: Int
    get() = llmcRecorder.value?.recorderOptionsProvider?.getIntOption("detailed_inline_completion_share") ?: 10

  private val suggestionInserted: VarargEventId = group.registerVarargEvent(
    "suggestion.inserted",
    "User accepted the suggestion",
    REQUEST_ID,
    OFFSET_START,
    OFFSET_END,
    INSERTED_TEXT,
    PREFIX,
    SUFFIX,
    FILE_NAME,
    FILE_EXTENSION,
    CONTEXT_ITEMS
  )

  private val insertedSuggestionState: VarargEventId = group.registerVarargEvent(
    "suggestion.inserted.state",
    "This event tracks how the previously inserted suggestion changes over time",
    REQUEST_ID,
    EventFields.DurationMs,
    OFFSET_START,
    OFFSET_END,
    INSERTED_TEXT
  )

  internal fun logInsertedSuggestion(project: Project?, requestId: Long, offsetStart: Int, offsetEnd: Int, insertedText: String): Boolean {
    val holder = service<InlineCompletionDetailedService>().getHolder()
    val contextMessage = holder.contextMessage

    val prefix = contextMessage?.prefix
    val suffix = contextMessage?.suffix
    val fileExtension = contextMessage?.filepath?.substringAfterLast(".", "")
    val items = contextMessage?.items
    // True when there are no items or every item's content hash is already cached; in that case
    // only hashes, not content, are sent below.
    val attachmentsCached = items.isNullOrEmpty() || items.all { contextItemCache.getIfPresent(it.content.hashCode()) != null }

    // Randomly share full-log for 10% of completions
    val sampled = abs(requestId) % 100 > fullLogShare

    // The event is skipped only when the request falls outside the share, some item content is
    // new, and the cache is non-empty. Example with share 10: requestId 1234 gives 34 > 10, so the
    // event is skipped if an item is new; requestId 1205 gives 5, so it is logged with full
    // content. An empty cache lets the event through.
    if (sampled && !attachmentsCached && contextItemCache.estimatedSize() > 0) {
      // skip if not sampled and non-existent context item
      return false
    }

    // Null items yield an empty list. Content is included only when some item was not cached, and
    // then every item carries its content, even a cached one.
    val logItems = items?.map { item: LogsContextItem ->
        if (attachmentsCached)
          ObjectEventData(CONTEXT_ITEM_TYPE.with(item.type), CONTEXT_ITEM_FILEPATH.with(item.filepath), CONTEXT_ITEM_CONTENT_HASH.with(item.content.hashCode()))
        else
          ObjectEventData(CONTEXT_ITEM_TYPE.with(item.type), CONTEXT_ITEM_FILEPATH.with(item.filepath), CONTEXT_ITEM_CONTENT.with(item.content), CONTEXT_ITEM_CONTENT_HASH.with(item.content.hashCode()))
      } ?: emptyList()

    suggestionInserted.log(
      project,
      listOf(
        REQUEST_ID.with(requestId.toString()),
        OFFSET_START.with(offsetStart),
        OFFSET_END.with(offsetEnd),
        INSERTED_TEXT.with(insertedText),
        PREFIX.with(prefix),
        SUFFIX.with(suffix),
        FILE_NAME.with(contextMessage?.filepath),
        FILE_EXTENSION.with(fileExtension),
        CONTEXT_ITEMS.with(logItems)
      )
    )

    // Caching hashes after logging marks this content as sent. A later insertion with the same
    // items then logs hashes only and passes the skip check while the entries live.
    if (!items.isNullOrEmpty()) {
      contextItemCache.putAll(items.associate { it.content.hashCode() to 1 })
    }
    return true
  }

  internal fun logSuggestionInsertedState(requestId: Long, duration: Long, offsetStart: Int, offsetEnd: Int, insertedText: String) {
    // Unlike suggestionInserted, this call passes no project and is not filtered by sampling or
    // the cache.
    insertedSuggestionState.log(REQUEST_ID.with(requestId.toString()),
                                EventFields.DurationMs.with(duration),
                                OFFSET_START.with(offsetStart),
                                OFFSET_END.with(offsetEnd),
                                INSERTED_TEXT.with(insertedText))
  }

  override fun getGroup(): EventLogGroup {
    return group
  }
}
