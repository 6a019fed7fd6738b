// Stand-in for the charts plugin's chart page: turns a plot spec (org.jetbrains.letsPlot stand-in) into a Swing
// component that paints its bar layers and text layers within the plot's x and y limits.
package com.intellij.charts.core

import com.intellij.charts.settings.SeriesSettingsPanel
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import javax.swing.JComponent

class ChartPage(val mode: SeriesSettingsPanel.Mode) {
  fun createPlot(spec: Map<String, Any>): Component? {
    @Suppress("UNCHECKED_CAST")
    val layers = spec["layers"] as? List<Map<String, Any?>> ?: return null
    return PlotComponent(spec, layers)
  }

  private class PlotComponent(val spec: Map<String, Any>, val layers: List<Map<String, Any?>>) : JComponent() {
    init {
      preferredSize = Dimension(200, 120)
    }

    private fun limits(key: String, default: Pair<Double, Double>): Pair<Double, Double> =
      (spec[key] as? Pair<*, *>)?.let { (it.first as Number).toDouble() to (it.second as Number).toDouble() } ?: default

    override fun paintComponent(g: Graphics) {
      val bars = layers.filter { it["geom"] == "bar" }
      val count = bars.maxOfOrNull { (it["data"] as Map<*, *>)[it["x"]].let { v -> (v as List<*>).size } } ?: 0
      val (xMin, xMax) = limits("xlim", -0.5 to count - 0.5)
      val (yMin, yMax) = limits("ylim", 0.0 to 1.0)
      fun px(x: Double) = ((x - xMin) / (xMax - xMin) * width).toInt()
      fun py(y: Double) = (height - (y - yMin) / (yMax - yMin) * height).toInt()
      for (layer in bars) {
        val data = layer["data"] as Map<*, *>
        val ys = data[layer["y"]] as List<*>
        val half = (layer["width"] as? Number ?: 0.9).toDouble() / 2
        g.color = Color.decode(layer["fill"] as? String ?: "#4c8ae6")
        ys.forEachIndexed { i, y ->
          val top = py((y as Number).toDouble())
          g.fillRect(px(i - half), top, maxOf(1, px(i + half) - px(i - half) - 1), py(0.0) - top)
        }
      }
      for (layer in layers.filter { it["geom"] == "text" }) {
        g.color = Color.decode(layer["color"] as? String ?: "#808080")
        val label = layer["label"].toString()
        val x = px((layer["x"] as Number).toDouble())
        val textWidth = g.fontMetrics.stringWidth(label)
        val left = when (layer["hjust"]) { "right" -> x - textWidth; "middle" -> x - textWidth / 2; else -> x }
        g.drawString(label, left, py((layer["y"] as Number).toDouble()) + g.fontMetrics.ascent)
      }
    }
  }
}
