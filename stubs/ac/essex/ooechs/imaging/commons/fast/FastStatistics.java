// Stand-in for the imaging library's FastStatistics class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.fast;

/**
 * Running mean, standard deviation, minimum and maximum of the values added, kept without
 * storing them.
 */
public class FastStatistics {

	protected int n;
	protected double sum, sumOfSquares;
	protected double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;

	public void addData(double value) {
		n++;
		sum += value;
		sumOfSquares += value * value;
		min = Math.min(min, value);
		max = Math.max(max, value);
	}

	public double getMean() {
		return sum / n;
	}

	/**
	 * Population standard deviation; rounding can make the variance a hair below zero.
	 */
	public double getStandardDeviation() {
		double mean = getMean();
		return Math.sqrt(Math.max(0, sumOfSquares / n - mean * mean));
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}
}
