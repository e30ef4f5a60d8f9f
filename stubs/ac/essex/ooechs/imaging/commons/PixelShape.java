// Stand-in for the imaging library's shapes of pixels around a point, which this project cannot get.
package ac.essex.ooechs.imaging.commons;

import ac.essex.ooechs.imaging.commons.fast.FastStatistics;

/**
 * A fixed set of offsets around a pixel, read as grey values.
 */
public class PixelShape {

	// Neighbours on the shape that differ by more than this count as an edge
	protected static final int EDGE_STEP = 20;

	protected int[] dx, dy;

	public PixelShape(int[] dx, int[] dy) {
		this.dx = dx;
		this.dy = dy;
	}

	/**
	 * Counts the neighbouring pairs on the shape whose grey values differ by more than EDGE_STEP.
	 */
	public int getEdgeCount(PixelLoader image, int x, int y) {
		int edges = 0;
		for (int i = 1; i < dx.length; i++) {
			int a = image.getGreyValue(x + dx[i - 1], y + dy[i - 1]);
			int b = image.getGreyValue(x + dx[i], y + dy[i]);
			if (Math.abs(a - b) > EDGE_STEP) {
				edges++;
			}
		}
		return edges;
	}

	public FastStatistics getStatistics(PixelLoader image, int x, int y) {
		FastStatistics s = new FastStatistics();
		for (int i = 0; i < dx.length; i++) {
			s.addData(image.getGreyValue(x + dx[i], y + dy[i]));
		}
		return s;
	}

	public double getMean(PixelLoader image, int x, int y) {
		return getStatistics(image, x, y).getMean();
	}
}
