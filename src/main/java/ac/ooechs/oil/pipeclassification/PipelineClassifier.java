package ac.ooechs.oil.pipeclassification;

import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.window.data.Window;
import ac.essex.ooechs.imaging.commons.window.util.WindowFeatures;

/**
 * Classifies a window of a strip cut along a line: 1 (pipeline) where the evolved expression of
 * its features lies within threshold of mean, else 0.
 */
public class PipelineClassifier {

	final double threshold = 10.0;
	final double mean = -17.834495544433594;

	public int classify(PixelLoader image, Window window) {
		double[] feature = WindowFeatures.getFeatures(image, window);
		return Math.abs(eval(feature) - mean) < threshold ? 1 : 0;
	}

	/**
	 * The evolved expression that the windows' eval also holds; a zero feature[26] gives 0 for
	 * its quotient.
	 */
	protected double eval(double[] feature) {
		double quotient = feature[3] * 0.45445273909203254 * feature[16] / -0.6493517511388426;
		double node2 = (feature[26] != 0) ? (quotient / feature[26]) : 0;
		return (node2 - feature[18] + feature[25]) / 2;
	}
}
