package y.layout.organic.spring;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import y.base.EdgeCursor;
import y.base.Node;
import y.layout.LayoutGraph;

/**
 * A spring embedder run by its forces and stages. It keeps the scale of the drawing it is given:
 * the preferred edge length L is the mean edge length at the start, but at least the minimal edge
 * length. The node data is taken from the graph and the start stages run once. Each round runs the
 * round stages, sums the added forces and a repulsion of the node pairs closer than 2 L (L * L / d
 * at distance d) on each node and moves it (cooled forces at most the temperature, all of it at most L), and
 * pushes apart nodes closer than the minimal node distance (between their borders if node size
 * aware). The rounds end at the limits of the parameters; the places are written back. Nodes that
 * start on one place are first parted a little, at random if randomized, else the same every run.
 */
public class SpringEmbedder {
  private final boolean randomized;
  private DefaultInformationCenter ic = new DefaultInformationCenter();
  private EmbedderParameters params = new EmbedderParameters();
  private boolean nodeSizeAware;
  private double minimalEdgeLength = 40;
  private double minimalNodeDistance = 10;
  private final List startStages = new ArrayList();
  private final List roundStages = new ArrayList();
  private final List forces = new ArrayList();

  public SpringEmbedder(boolean randomized) {
    this.randomized = randomized;
  }

  public void setInformationCenter(DefaultInformationCenter ic) {
    this.ic = ic;
  }

  public void setParameters(EmbedderParameters params) {
    this.params = params;
  }

  public EmbedderParameters getParameters() {
    return params;
  }

  public void setNodeSizeAware(boolean nodeSizeAware) {
    this.nodeSizeAware = nodeSizeAware;
  }

  public void setMinimalEdgeLength(double minimalEdgeLength) {
    this.minimalEdgeLength = minimalEdgeLength;
  }

  public void setMinimalNodeDistance(double minimalNodeDistance) {
    this.minimalNodeDistance = minimalNodeDistance;
  }

  /** Adds a force. */
  public void addForce(Force force) {
    forces.add(force);
  }

  /** Removes a force. */
  public void removeForce(Force force) {
    forces.remove(force);
  }

  /** Adds a stage run once before the rounds. */
  public void addStartStage(EmbedderStage stage) {
    startStages.add(stage);
  }

  /** Adds a stage run before every round. */
  public void addRoundStage(EmbedderStage stage) {
    roundStages.add(stage);
  }

  /** Removes a round stage. */
  public void removeRoundStage(EmbedderStage stage) {
    roundStages.remove(stage);
  }

  public void doLayoutCore(LayoutGraph graph) {
    double total = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      total += graph.getCenter(ec.edge().source()).distanceTo(graph.getCenter(ec.edge().target()));
    }
    // Edges of length 20 and 40 with a minimum of 40 give L = 40.
    double preferredEdgeLength = Math.max(minimalEdgeLength, graph.E() == 0 ? 0 : total / graph.E());
    EmbeddingData data = new EmbeddingData(graph, preferredEdgeLength);
    // Reset before the start stages, so a reused center also starts at progress 0.
    ic.progress = 0;
    for (int k = 0; k < startStages.size(); k++) {
      ((EmbedderStage) startStages.get(k)).run(ic, data);
    }
    Node[] nodes = graph.getNodeArray();
    int n = nodes.length;
    EmbeddingData.NodeData[] d = new EmbeddingData.NodeData[n];
    for (int k = 0; k < n; k++) {
      d[k] = data.getNodeData(nodes[k]);
    }
    // Seed 0 makes runs that are not randomized repeat the same jitter.
    Random random = randomized ? new Random() : new Random(0);
    for (int a = 0; a < n; a++) {
      for (int b = 0; b < a; b++) {
        // Compared with every earlier node; each axis shifts by less than 5% of L.
        if (d[a].x == d[b].x && d[a].y == d[b].y) {
          d[a].x += (random.nextDouble() - 0.5) * preferredEdgeLength * 0.1;
          d[a].y += (random.nextDouble() - 0.5) * preferredEdgeLength * 0.1;
        }
      }
    }
    // At least one round is allowed even when max rounds is 0 or negative.
    long rounds = Math.max(1, params.getMaxRounds());
    for (long round = 0; round < rounds; round++) {
      ic.progress = (double) round / rounds;
      double temperature = ic.temperature(preferredEdgeLength);
      // Checked before the stages and forces of this round run.
      if (temperature < params.getFinalTemperature() * preferredEdgeLength) {
        break;
      }
      for (int k = 0; k < roundStages.size(); k++) {
        ((EmbedderStage) roundStages.get(k)).run(ic, data);
      }
      // Fresh sums each round: cooled ones are capped at the temperature, direct ones are not.
      double[] cooled = new double[2 * n];
      double[] direct = new double[2 * n];
      for (int k = 0; k < forces.size(); k++) {
        Force force = (Force) forces.get(k);
        double[] sum = force.mode == Force.UNCOOLED ? direct : cooled;
        for (int a = 0; a < n; a++) {
          if (force.kind == Force.NODE_FORCE) {
            NodeForce f = new NodeForce();
            ((SpringModel) force.model).computeForce(data.getModelNode(nodes[a]), ic, f);
            sum[2 * a] += f.x * force.weight;
            sum[2 * a + 1] += f.y * force.weight;
            continue;
          }
          for (int b = a + 1; b < n; b++) {
            double dx = d[b].x - d[a].x;
            double dy = d[b].y - d[a].y;
            double dist = Math.hypot(dx, dy);
            // When size aware, this is the gap between the disks, which is negative when they
            // overlap.
            double gap = nodeSizeAware ? dist - (d[a].size + d[b].size) / 2 : dist;
            if (dist > 0 && gap >= force.min && gap <= force.max) {
              // Clamping the gap to 1 keeps s * s / gap finite; dividing by dist makes dx and dy a
              // unit direction.
              double push = ((RepulsionModel) force.model).getRepulsion(Math.max(gap, 1)) * force.weight / dist;
              sum[2 * a] -= push * dx;
              sum[2 * a + 1] -= push * dy;
              sum[2 * b] += push * dx;
              sum[2 * b + 1] += push * dy;
            }
          }
        }
      }
      for (int a = 0; a < n; a++) {
        for (int b = a + 1; b < n; b++) {
          double dx = d[b].x - d[a].x;
          double dy = d[b].y - d[a].y;
          double dist = Math.hypot(dx, dy);
          // With L 40 at d 20 the push is 1600 / 20 = 80; beyond 2L there is none.
          if (dist > 0 && dist < 2 * preferredEdgeLength) {
            double push = preferredEdgeLength * preferredEdgeLength / dist / dist;
            cooled[2 * a] -= push * dx;
            cooled[2 * a + 1] -= push * dy;
            cooled[2 * b] += push * dx;
            cooled[2 * b + 1] += push * dy;
          }
          double need = minimalNodeDistance + (nodeSizeAware ? (d[a].size + d[b].size) / 2 : 0);
          if (dist > 0 && dist < need) {
            // Each node takes half the shortfall: a need of 10 at dist 6 moves each node by 2.
            double push = (need - dist) / 2 / dist;
            direct[2 * a] -= push * dx;
            direct[2 * a + 1] -= push * dy;
            direct[2 * b] += push * dx;
            direct[2 * b + 1] += push * dy;
          }
        }
      }
      double maxMove = 0;
      // All sums are complete before any node moves, so the moves do not alter this round's
      // forces.
      for (int a = 0; a < n; a++) {
        double cx = cooled[2 * a], cy = cooled[2 * a + 1];
        double length = Math.hypot(cx, cy);
        if (length > temperature) {
          cx *= temperature / length;
          cy *= temperature / length;
        }
        double mx = cx + direct[2 * a], my = cy + direct[2 * a + 1];
        double move = Math.hypot(mx, my);
        // The whole move, overlap pushes included, is capped at L.
        if (move > preferredEdgeLength) {
          mx *= preferredEdgeLength / move;
          my *= preferredEdgeLength / move;
          move = preferredEdgeLength;
        }
        d[a].x += mx;
        d[a].y += my;
        maxMove = Math.max(maxMove, move);
      }
      // With L 40 and a rest share of 0.01, the run stops when no node moves 0.4.
      if (maxMove < params.getRestDistance() * preferredEdgeLength) {
        break;
      }
    }
    data.writeBack();
  }
}
