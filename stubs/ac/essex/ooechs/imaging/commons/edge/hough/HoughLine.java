// Stand-in for the imaging library's HoughLine class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.edge.hough;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * A line found by HoughTransform: (x - cx) cos(theta) + (y - cy) sin(theta) = r - d, with
 * (cx, cy) the image centre and d half its diagonal.
 */
public class HoughLine {

	protected double theta, r;

	public HoughLine(double theta, double r) {
		this.theta = theta;
		this.r = r;
	}

	public double getTheta() {
		return theta;
	}

	public double getR() {
		return r;
	}

	/**
	 * Draws the whole line across the image in the colour of g.
	 */
	public void draw(BufferedImage image, Graphics g) {
		int width = image.getWidth(), height = image.getHeight();
		if (isSteep()) {
			g.drawLine(across(0, width, height), 0, across(height - 1, width, height), height - 1);
		} else {
			g.drawLine(0, across(0, width, height), width - 1, across(width - 1, width, height));
		}
	}

	/**
	 * A steep line is walked down its y values, any other along its x values.
	 */
	protected boolean isSteep() {
		return theta < Math.PI / 4 || theta > 3 * Math.PI / 4;
	}

	/**
	 * The line's other coordinate where the one it is walked along is i.
	 */
	protected int across(int i, int width, int height) {
		int houghHeight = (int) (Math.sqrt(2) * Math.max(height, width)) / 2;
		if (isSteep()) {
			return (int) (((r - houghHeight) - (i - height / 2) * Math.sin(theta)) / Math.cos(theta) + width / 2);
		}
		return (int) (((r - houghHeight) - (i - width / 2) * Math.cos(theta)) / Math.sin(theta) + height / 2);
	}
}
