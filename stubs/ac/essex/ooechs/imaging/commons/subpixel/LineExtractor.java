// Stand-in for the imaging library's LineExtractor class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.subpixel;

import ac.essex.ooechs.imaging.commons.Pixel;
import ac.essex.ooechs.imaging.commons.PixelLoader;

import java.awt.image.BufferedImage;

/**
 * Cuts a straight strip out of an image along a line.
 */
public class LineExtractor {

	/**
	 * A strip width pixels across with one row for each pixel of length, from start (row 0) to
	 * end; column width / 2 lies on the line. Points off the image are black.
	 */
	public static PixelLoader extract(PixelLoader image, int width, Pixel start, Pixel end) {
		double length = Math.hypot(end.x - start.x, end.y - start.y);
		int rows = (int) length + 1;
		// unit steps along and across the line
		double ax = length == 0 ? 0 : (end.x - start.x) / length;
		double ay = length == 0 ? 0 : (end.y - start.y) / length;
		BufferedImage source = image.getBufferedImage();
		BufferedImage strip = new BufferedImage(width, rows, BufferedImage.TYPE_INT_RGB);
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < width; col++) {
				int across = col - width / 2;
				int x = (int) Math.round(start.x + ax * row - ay * across);
				int y = (int) Math.round(start.y + ay * row + ax * across);
				if (x >= 0 && y >= 0 && x < source.getWidth() && y < source.getHeight()) {
					strip.setRGB(col, row, source.getRGB(x, y));
				}
			}
		}
		return new PixelLoader(strip);
	}
}
