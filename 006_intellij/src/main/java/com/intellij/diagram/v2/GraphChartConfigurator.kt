package com.intellij.diagram.v2

/** Sets up a graph chart; [finishSetup] gives the configuration. */
interface GraphChartConfigurator<N, E> {
  /**
   * Ends the setup; the returned configuration is what GraphChartFactory instantiates.
   */
  fun finishSetup(): GraphChartConfiguration<N, E>
}
