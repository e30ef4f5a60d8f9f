// Stand-in for the imaging library's HoughTransform class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.edge.hough;

import java.util.Arrays;
import java.util.Vector;

/**
 * Finds straight lines among points by voting for (theta, r): theta in [0, pi) and r measured
 * from the image centre, stored plus half the image diagonal so that it is never negative.
 */
public class HoughTransform {

	protected static final int maxTheta = 180;
	protected static final double thetaStep = Math.PI / maxTheta;

	protected int houghHeight, centerX, centerY;
	protected int[][] houghArray;
	protected int neighbourhoodSize = 4;
	protected double[] sinCache = new double[maxTheta], cosCache = new double[maxTheta];

	public HoughTransform(int width, int height) {
		houghHeight = (int) (Math.sqrt(2) * Math.max(height, width)) / 2;
		centerX = width / 2;
		centerY = height / 2;
		houghArray = new int[maxTheta][2 * houghHeight];
		for (int t = 0; t < maxTheta; t++) {
			sinCache[t] = Math.sin(t * thetaStep);
			cosCache[t] = Math.cos(t * thetaStep);
		}
	}

	public void setNeighbourhoodSize(int neighbourhoodSize) {
		this.neighbourhoodSize = neighbourhoodSize;
	}

	public void addPoint(int x, int y) {
		for (int t = 0; t < maxTheta; t++) {
			int r = (int) Math.round((x - centerX) * cosCache[t] + (y - centerY) * sinCache[t]) + houghHeight;
			if (r >= 0 && r < houghArray[t].length) {
				houghArray[t][r]++;
			}
		}
	}

	/**
	 * The cells with at least threshold votes that are the largest within neighbourhoodSize
	 * cells; of equal neighbours the first found wins.
	 */
	public Vector<HoughLine> getLines(int threshold) {
		Vector<HoughLine> lines = new Vector<HoughLine>(20);
		for (int t = 0; t < maxTheta; t++) {
			for (int r = 0; r < houghArray[t].length; r++) {
				if (houghArray[t][r] >= threshold && isPeak(t, r)) {
					lines.add(new HoughLine(t * thetaStep, r));
				}
			}
		}
		return lines;
	}

	protected boolean isPeak(int t, int r) {
		int votes = houghArray[t][r];
		for (int dt = -neighbourhoodSize; dt <= neighbourhoodSize; dt++) {
			for (int dr = -neighbourhoodSize; dr <= neighbourhoodSize; dr++) {
				int nt = t + dt, nr = r + dr;
				if (nt < 0 || nt >= maxTheta || nr < 0 || nr >= houghArray[nt].length) {
					continue;
				}
				int other = houghArray[nt][nr];
				boolean foundFirst = dt < 0 || (dt == 0 && dr < 0);
				if (other > votes || (other == votes && foundFirst)) {
					return false;
				}
			}
		}
		return true;
	}

	public void clearHoughArray() {
		for (int[] row : houghArray) {
			Arrays.fill(row, 0);
		}
	}
}
