package ac.ooechs.oil.pipeclassification;

import ac.essex.ooechs.imaging.commons.fast.IntegralImage;

/**
 * Tests a strip cut along a skeleton line, the line running down its middle.
 */
public class NewPipelineClassifier {

	/**
	 * 1 where the middle third of the strip is brighter on average than each outer third, else 0.
	 */
	public int eval(IntegralImage strip) {
		int third = strip.getWidth() / 3, height = strip.getHeight();
		double left = mean(strip, 0, 0, third, height);
		double middle = mean(strip, third, 0, 2 * third, height);
		double right = mean(strip, 2 * third, 0, strip.getWidth(), height);
		return (middle > left && middle > right) ? 1 : 0;
	}

	/**
	 * 1 where the middle third's mean grey differs by less than 30 between the strip's first and
	 * second half, else 0.
	 */
	public int eval2(IntegralImage strip) {
		int third = strip.getWidth() / 3, half = strip.getHeight() / 2;
		double first = mean(strip, third, 0, 2 * third, half);
		double second = mean(strip, third, half, 2 * third, strip.getHeight());
		return Math.abs(first - second) < 30 ? 1 : 0;
	}

	protected double mean(IntegralImage strip, int left, int top, int right, int bottom) {
		return (double) strip.getSum(left, top, right, bottom) / ((right - left) * (bottom - top));
	}
}
