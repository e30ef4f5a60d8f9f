// Stand-in for the imaging library's LineEquation class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.util;

/**
 * The straight line through two points.
 */
public class LineEquation {

	protected double m;

	public LineEquation(int x1, int y1, int x2, int y2) {
		m = (double) (y2 - y1) / (x2 - x1);
	}

	public double getM() {
		return m;
	}
}
