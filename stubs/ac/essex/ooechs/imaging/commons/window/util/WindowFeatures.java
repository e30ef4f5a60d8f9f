// Stand-in for the imaging library's WindowFeatures class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.window.util;

import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.fast.FastStatistics;
import ac.essex.ooechs.imaging.commons.window.data.Window;

/**
 * Grey-value features of a window of an image.
 */
public class WindowFeatures {

	/**
	 * 28 values: the mean, standard deviation, minimum and maximum grey value of the whole
	 * window, then of its left, middle and right thirds, then of its top, middle and bottom
	 * thirds.
	 */
	public static double[] getFeatures(PixelLoader image, Window w) {
		double[] features = new double[28];
		add(features, 0, image, w.x, w.y, w.x + w.width, w.y + w.height);
		for (int i = 0; i < 3; i++) {
			add(features, 4 + i * 4, image, w.x + i * w.width / 3, w.y, w.x + (i + 1) * w.width / 3, w.y + w.height);
			add(features, 16 + i * 4, image, w.x, w.y + i * w.height / 3, w.x + w.width, w.y + (i + 1) * w.height / 3);
		}
		return features;
	}

	protected static void add(double[] features, int index, PixelLoader image, int left, int top, int right, int bottom) {
		FastStatistics s = new FastStatistics();
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				s.addData(image.getGreyValue(x, y));
			}
		}
		features[index] = s.getMean();
		features[index + 1] = s.getStandardDeviation();
		features[index + 2] = s.getMin();
		features[index + 3] = s.getMax();
	}
}
