/*
 * Builds the content of a column statistics panel: HTML tables for statistic name/value pairs, for
 * unique-value counts and for value percentages, plus a Lets-Plot bar histogram with optional edge
 * labels. All HTML widths are fitted into a fixed 200-pixel budget, and that budget is computed
 * once when the object is built. Text is measured with fonts scaled to 0.9 of the table font and
 * of the IDE label font, and over-wide text is cut with an ellipsis through makeShortenedText. The
 * companion object turns raw bin labels and the column type into the tooltip and axis-label specs
 * that createVisualizationHistogram consumes.
 */
package com.intellij.grid.charts.impl

import com.intellij.charts.core.ChartPage
import com.intellij.charts.settings.SeriesSettingsPanel
import com.intellij.database.run.ui.table.TableResultView
import com.intellij.database.run.ui.table.statisticsPanel.HistogramSettings
import com.intellij.database.run.ui.table.statisticsPanel.HtmlSettings
import com.intellij.database.run.ui.table.statisticsPanel.types.ColumnVisualizationDataAxisXLabels
import com.intellij.database.run.ui.table.statisticsPanel.types.ColumnVisualizationDataTooltip
import com.intellij.database.run.ui.table.statisticsPanel.types.StatisticsValueUnit
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.ui.JBFont
import java.awt.Component
import java.awt.Font
import java.util.Locale
import javax.swing.JComponent
import javax.swing.JTable
import kotlinx.html.TABLE
import kotlinx.html.body
import kotlinx.html.html
import kotlinx.html.style
import kotlinx.html.table
import kotlinx.html.td
import kotlinx.html.tr
import kotlinx.html.stream.createHTML
import org.jetbrains.annotations.Nls
import org.jetbrains.letsPlot.coord.coordCartesian
import org.jetbrains.letsPlot.geom.geomBar
import org.jetbrains.letsPlot.geom.geomText
import org.jetbrains.letsPlot.intern.toSpec
import org.jetbrains.letsPlot.letsPlot
import org.jetbrains.letsPlot.sampling.samplingNone
import org.jetbrains.letsPlot.scale.ylim
import org.jetbrains.letsPlot.themes.elementRect
import org.jetbrains.letsPlot.themes.elementText
import org.jetbrains.letsPlot.themes.theme
import org.jetbrains.letsPlot.themes.themeClassic
import org.jetbrains.letsPlot.tooltips.layerTooltips

/**
 * The table passed in must be a TableResultView, because createVisualizationHistogram casts it to
 * read its background colour.
 */
class StatisticsPanelRenderer(private val table: JTable, private val component: JComponent) {
  private val originalTableFont: Font = table.font
  private val SCALE_FACTOR = 0.9
  /**
   * The size is truncated after scaling, so a 13-point table font becomes 11.7 and then 11.
   */
  private val scaledTableFont = Font(originalTableFont.name, originalTableFont.style, (originalTableFont.size * SCALE_FACTOR).toInt())
  private val originalIdeFont = JBFont.label()
  private val scaledIdeFont = Font(originalIdeFont.name, originalIdeFont.style, (originalIdeFont.size * SCALE_FACTOR).toInt())
  /**
   * The fonts and widths are captured at construction, so later font changes on the table or IDE
   * are not seen by this renderer.
   */
  private val ellipsisWidthFontIde = component.getFontMetrics(scaledIdeFont).stringWidth("…")
  // Panel width minus the ellipsis and the padding around the values
  private val maxWidthPanel = 200 - ellipsisWidthFontIde - 13
  private val maxWidthStatisticsNames = 50
  /**
   * Names get a fixed 50 pixels and values get the rest; with a 7-pixel ellipsis that is 200 - 7 -
   * 13 - 50 = 130.
   */
  private val maxWidthStatisticsValues = maxWidthPanel - maxWidthStatisticsNames

  fun composeStatisticsTableHtml(columnStatistics: List<StatisticsValueUnit>, table: TABLE, labelForMissingField: String) {
    // Value widths are capped at the value budget and then widened by the ellipsis, and names take
    // what remains. For example, with a 180-pixel panel, a widest value of 60 pixels and a 6-pixel
    // ellipsis, values get 66 and names get 114. An empty list yields -1 here.
    var maxStatValueWidth = minOf(maxWidthStatisticsValues, computeMaxStatValueWidth(columnStatistics))
    val ellipsisWidthForValues = component.getFontMetrics(scaledTableFont).stringWidth("…")
    maxStatValueWidth += ellipsisWidthForValues
    val curMaxWidthStatNames = maxWidthPanel - maxStatValueWidth

    val commonStyle =  "margin: 0; padding: 0; border-collapse: collapse;"
    // The name cell adds the IDE ellipsis width back, because curMaxWidthStatNames is only the
    // width the text is shortened to.
    val styleStatisticsName = commonStyle +
                                     "text-align: left;" +
                                     HtmlSettings.COLOR_GRAY +
                                     "width: ${curMaxWidthStatNames + ellipsisWidthFontIde}px;" +
                                     "font-size: ${scaledIdeFont.size};"

    val styleStatisticsValue = commonStyle +
                                     "text-align: right;" +
                                     "width: ${maxStatValueWidth}px;" +
                                     "font-family: ${scaledTableFont.getName()};" +
                                     "font-size: ${scaledTableFont.getSize()};"
    for (statistic in columnStatistics) {
      val shortenStatisticsName = makeShortenedText(statistic.name, curMaxWidthStatNames, scaledIdeFont, component)
      // The ellipsis width is subtracted again, so the text fits and there is still room for the
      // ellipsis inside the widened cell.
      val shortenStatisticsValue = makeShortenedText(statistic.value, maxStatValueWidth-ellipsisWidthForValues, scaledTableFont, component)
      table.tr {
        td {
          attributes["valign"] = "top"
          style = styleStatisticsName
          +shortenStatisticsName
        }
        td {
          style = styleStatisticsValue
          // The missing-values row turns red only when its value string is not exactly "0".
          if (statistic.name == labelForMissingField && statistic.value != "0") {
            style = style + HtmlSettings.COLOR_RED
          }
          +shortenStatisticsValue
        }
      }
    }
  }

  /**
   * Returns a two-row HTML table: the count in bar-fill colour at 1.5 times the table font size in
   * pixels, and the gray message under it.
   */
  @NlsSafe
  fun createVisualizationUniqueValues(numberOfUniqueValues: String, @NlsSafe messageForUnique: String): String  {
    var commonStyle =  "text-align: center;" +
                             "width: ${maxWidthPanel}px; " +
                             "margin: 0; padding: 0; " +
                             "border-collapse: collapse;"
    val consumer = createHTML()
    return consumer.html {
      body {
        table {
          tr {
            td {
              attributes["valign"] = "top"
              style =
                HtmlSettings.COLOR_BAR_FILL_COLOR + commonStyle +
                "font-size: ${originalTableFont.getSize()*1.5}px"
              +numberOfUniqueValues
            }
          }
          tr {
            td {
              attributes["valign"] = "top"
              style =
                HtmlSettings.COLOR_GRAY + commonStyle
              +messageForUnique
            }
          }
        }
      }
    }
  }

  /**
   * Measures with scaledTableFont, the same font the value cells use, and returns -1 for an empty
   * list.
   */
  private fun computeMaxStatValueWidth(columnStatistics: List<StatisticsValueUnit>): Int {
    var maxWidth = -1
    for (statistic in columnStatistics) {
      val curValueWidth = component.getFontMetrics(scaledTableFont).stringWidth(statistic.value)
      if (curValueWidth > maxWidth) {
        maxWidth = curValueWidth
      }
    }
    return maxWidth
  }

  /**
   * Each map entry is a value name mapped to a list whose first element is its percentage. The
   * entry that comes last in iteration order is treated as the "others" row. It is dropped when
   * the list under keywordForOthers starts with "-1" or "0"; otherwise it is shown in gray with
   * messageForOthers in place of its name.
   */
  @NlsSafe
  fun createVisualizationPercentage(rows: Map<String, List<*>>, keywordForOthers: String, @NlsSafe messageForOthers: String): String {
    // The percentage column reserves the width of "99.9%" in the unscaled table font.
    val maxPercentageWidth = component.getFontMetrics(originalTableFont).stringWidth("99.9%")
    val maxValueNameWidth = maxWidthPanel - maxPercentageWidth - ellipsisWidthFontIde
    // If keywordForOthers is not a key, the lookup yields null, which is not in the list, so the
    // others row is shown.
    val toShowOtherValueName: Boolean = !listOf("-1", "0").contains(rows[keywordForOthers]?.first())

    val commonStyle =  "margin: 0; padding: 0; border-collapse: collapse;"
    val styleValuePercentage = commonStyle +
                               "text-align: right;" +
                               HtmlSettings.COLOR_TOOLTIP_FOREGROUND +
                               "width: ${maxPercentageWidth}px; " +
                               "font-family: ${originalTableFont.getName()};" +
                               "font-size: ${originalTableFont.getSize()};"

    val styleValueName = commonStyle +
                         "text-align: left;" +
                         "width: ${maxWidthPanel - maxPercentageWidth}px; " +
                         "font-family: ${scaledIdeFont.getName()};" +
                         "font-size: ${originalIdeFont.getSize()};"

    val consumer = createHTML()
    return consumer.html {
      body {
        table {
          for (row in rows.entries.withIndex()) {
            // Destructures the map entry into its key and its list.
            val (valueName, valuePercentage) = row.value
            var color: String? = HtmlSettings.COLOR_TOOLTIP_FOREGROUND
            var valueNameToShow = valueName
            if (row.index == rows.size - 1 && !toShowOtherValueName) {
              continue
            }
            if (row.index == rows.size - 1) {
              color = HtmlSettings.COLOR_GRAY
              valueNameToShow = messageForOthers
            }
            // Names are shortened to the panel width minus the percentage column and one ellipsis.
            val shortenValueName = makeShortenedText(valueNameToShow, maxValueNameWidth, scaledIdeFont, component)
            tr {
              td {
                attributes["valign"] = "top"
                style = styleValueName + color
                +shortenValueName
              }
              td {
                attributes["valign"] = "top"
                style = styleValuePercentage
                +"${valuePercentage.first()}%"
              }
            }
          }
        }
      }
    }
  }

  /**
   * Expects data to hold an "x" list and a "y" list. Returns null when there is no "x" key;
   * otherwise the result is the component that ChartPage builds from the plot spec.
   */
  fun createVisualizationHistogram(data: Map<String, List<*>>,
                                   tooltips: layerTooltips?,
                                   axisXLabels: ColumnVisualizationDataAxisXLabels?): Component? {
    val chartPage = ChartPage(mode = SeriesSettingsPanel.Mode.WITH_COLUMNS_LIST)
    var histogram = letsPlot()

    val histogramTheme = themeClassic() + theme(panelGrid = "blank",
      plotBackground = mapOf("fill" to (table as TableResultView).background),
      plotTooltip = elementRect(
        fill = HistogramSettings.TOOLTIP_BACKGROUND,
        color = HistogramSettings.TOOLTIP_BACKGROUND,
        size = 2
      ),
      plotTooltipText = elementText(
        color = HistogramSettings.TOOLTIP_FOREGROUND,
      )
    )
    // The bar count sets the horizontal extent below.
    val numberOfHistogramBars = data["x"]?.size
    if(numberOfHistogramBars!=null) {
      // The y range runs down to -0.2 so the edge labels, drawn at y = -0.05 and aligned by their
      // top, have room below the bars.
      histogram = histogram.plus(ylim(Pair(-0.2, 1)))
      histogram = histogram.plus(
        geomBar(
          data = data,
          tooltips = tooltips,
          sampling = samplingNone,
          color = (table as TableResultView).background,
          fill = HistogramSettings.BAR_FILL_COLOR,
          width = 1.0,
        ) {
          x = "x"
          y = "y"
        }.plus(histogramTheme)
          .plus(coordCartesian(Pair(-0.5, numberOfHistogramBars - 0.5)))
      )
      // These coordinates come from getAxisXLabels: the outer edges for ranges, or the centres of
      // bars 0 and 1 for booleans.
      if(axisXLabels!=null) {
        histogram = histogram.plus(
          makeGeomText(
            labelXCoord = axisXLabels.xCoordLeft,
            labelText = axisXLabels.leftValue,
            horizontalTextAlignment = axisXLabels.hjustLeft,
            scaledTableFont = scaledTableFont
          )
        )
        histogram = histogram.plus(
          makeGeomText(
            labelXCoord = axisXLabels.xCoordRight,
            labelText = axisXLabels.rightValue,
            horizontalTextAlignment = axisXLabels.hjustRight,
            scaledTableFont = scaledTableFont
          )
        )
      }
      return chartPage.createPlot(histogram.toSpec())
    }
    return null
  }

  companion object {
    /**
     * A type whose lowercase form starts with "bool" gets the percentage in its tooltip. Both
     * count and percentage are formatted with no decimals.
     */
    fun getTooltips(type: String): ColumnVisualizationDataTooltip {
      val bodyTooltip: String = when {
        type.lowercase().startsWith("bool") -> "@xLabel\n" +
                                    "Count: @yLabel" + " (@percentage%)"
        else ->  "@xLabel\n" +
                                    "Count: @yLabel "
      }
      val formats: List<ColumnVisualizationDataTooltip.Format> = listOf(
        ColumnVisualizationDataTooltip.Format(
          field = "@yLabel",
          format = "{.0f}"
        ),
        ColumnVisualizationDataTooltip.Format(
          field = "@percentage",
          format = "{.0f}"
        )
      )
      return ColumnVisualizationDataTooltip(
        anchor = "top_center",
        bodyTooltip = bodyTooltip,
        formats = formats
      )
    }

    /**
     * Returns null for a single bin, or when a range bound cannot be parsed as a number. xList
     * must not be empty, since only a size of exactly 1 returns before first() is called.
     * marginTop is 4 when both labels together exceed 30 characters, otherwise 5.
     */
    fun getAxisXLabels(xList: List<String>, columnDataType: String): ColumnVisualizationDataAxisXLabels? {
      if(xList.size==1) return null
      val (leftValue, rightValue) = determineLeftRightValues(xList,columnDataType) ?: return null
      val lenWidth = leftValue.length + rightValue.length
      var marginTop = if(lenWidth>30) 4
                                else 5
      return when {
        columnDataType.lowercase().startsWith("bool") -> ColumnVisualizationDataAxisXLabels(
          leftValue = leftValue,
          rightValue = rightValue,
          xCoordLeft = 0.0,
          xCoordRight = 1.0,
          hjustLeft = "middle",
          hjustRight = "middle",
          marginTop = marginTop
        )
        else -> ColumnVisualizationDataAxisXLabels(
          leftValue = leftValue,
          rightValue = rightValue,
          xCoordLeft = -0.5,
          xCoordRight = xList.size - 0.5,
          hjustLeft = "left",
          hjustRight = "right",
          marginTop = marginTop
        )
      }
    }

    private fun makeShortenedText(@Nls text: String, maxTextWidth: Int, font: Font, comp: JComponent): String {
      // Text width is measured with comp's font metrics for the given font, so the cut matches how
      // the cell renders.
      return UiUtils.shortenTextWithEllipsis(text, 1, 0, 1.0f, maxTextWidth, { txt -> comp.getFontMetrics(font).stringWidth(txt) }, true)
    }

    /**
     * Integers are kept as written and other numbers are rounded to one decimal with a dot
     * separator: "12" stays "12", "3.14159" becomes "3.1", and "abc" gives null.
     */
    private fun formatFloat(x: String): String? {
      val integer = x.toIntOrNull()
      if (integer != null) {
        return x
      }
      val float = x.toFloatOrNull()
      if (float != null) {
        return String.format(Locale.US, "%.1f", float)
      }
      return null
    }

    /**
     * Boolean columns use the first and last labels unchanged. Range labels are split on the dash:
     * first "0.5 — 1.75" and last "9.25 — 10.0" give "0.5" and "10.0". If the separator is
     * missing, the whole label is parsed instead.
     */
    private fun determineLeftRightValues(xList: List<String>, columnDataType: String): Pair<String, String>? {
      return when {
        columnDataType.lowercase().startsWith("bool") -> {
          Pair(xList.first(), xList.last())
        }
        else -> {
          val leftValue: String = formatFloat(xList.first().substringBefore(" —")) ?: return null
          val rightValue: String = formatFloat(xList.last().substringAfter("— ")) ?: return null
          Pair(leftValue, rightValue)
        }
      }
    }

    /**
     * Places a gray size-4 label just below the zero line, at y = -0.05 and aligned by its top, in
     * the table font's family.
     */
    private fun makeGeomText(
      labelXCoord: Double,
      labelText: String,
      horizontalTextAlignment: String,
      scaledTableFont: Font,
    ): geomText {
      return geomText(
        label = labelText,
        x = labelXCoord,
        y = -0.05,
        color = HistogramSettings.LABEL_COLOR_GRAY,
        size = 4,
        family = scaledTableFont.family,
        hjust = horizontalTextAlignment,
        vjust = "top",
      )
    }
  }
}
