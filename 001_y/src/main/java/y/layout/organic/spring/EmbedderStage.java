package y.layout.organic.spring;

/**
 * A step run by the spring embedding on its node data: once before the rounds, or before every
 * round.
 */
public interface EmbedderStage {
  /**
   * Start stages see progress 0; round stages see the progress of the current round.
   */
  void run(InformationCenter ic, EmbeddingData staticData);
}
