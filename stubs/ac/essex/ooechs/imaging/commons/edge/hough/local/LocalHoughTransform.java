// Stand-in for the imaging library's LocalHoughTransform class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.edge.hough.local;

/**
 * Finds the direction of the line through a centre point that best fits the points around it.
 * The directions are -pi/2 + k pi/angles; a point votes for each line through the centre that
 * passes within half a pixel of it.
 */
public class LocalHoughTransform {

	protected double[] sin, cos;
	protected int[] votes;
	protected int points;

	public LocalHoughTransform(int angles) {
		sin = new double[angles];
		cos = new double[angles];
		votes = new int[angles];
		for (int k = 0; k < angles; k++) {
			sin[k] = Math.sin(angle(k));
			cos[k] = Math.cos(angle(k));
		}
	}

	/**
	 * Adds a point given as its offset from the centre.
	 */
	public void addPoint(int dx, int dy) {
		points++;
		for (int k = 0; k < votes.length; k++) {
			if (Math.abs(dx * sin[k] - dy * cos[k]) < 0.5) {
				votes[k]++;
			}
		}
	}

	public double getAngle() {
		return angle(best());
	}

	/**
	 * The share of the points that lie on the best line, 0 when there are none.
	 */
	public double getStrength() {
		return points == 0 ? 0 : (double) votes[best()] / points;
	}

	protected double angle(int k) {
		return -Math.PI / 2 + k * Math.PI / votes.length;
	}

	protected int best() {
		int best = 0;
		for (int k = 1; k < votes.length; k++) {
			if (votes[k] > votes[best]) best = k;
		}
		return best;
	}
}
