// Stand-in for the imaging library's DistanceClassifier class, which this project cannot get.
// The project only constructs it, so it holds nothing.
package ac.essex.ooechs.imaging.gp.problems.classification.distance;

public class DistanceClassifier {
}
