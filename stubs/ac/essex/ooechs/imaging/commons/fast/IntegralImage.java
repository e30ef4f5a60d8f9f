// Stand-in for the imaging library's IntegralImage class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.fast;

import ac.essex.ooechs.imaging.commons.PixelLoader;

/**
 * Summed-area table of an image's grey values: the sum over any rectangle in four reads.
 */
public class IntegralImage {

	// sums[x][y] holds the sum of the grey values left of x and above y
	protected long[][] sums;

	public IntegralImage(PixelLoader image) {
		sums = new long[image.getWidth() + 1][image.getHeight() + 1];
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				sums[x + 1][y + 1] = image.getGreyValue(x, y) + sums[x][y + 1] + sums[x + 1][y] - sums[x][y];
			}
		}
	}

	public int getWidth() {
		return sums.length - 1;
	}

	public int getHeight() {
		return sums[0].length - 1;
	}

	/**
	 * The sum of the grey values from (left, top) up to, not including, (right, bottom).
	 */
	public long getSum(int left, int top, int right, int bottom) {
		return sums[right][bottom] - sums[left][bottom] - sums[right][top] + sums[left][top];
	}
}
