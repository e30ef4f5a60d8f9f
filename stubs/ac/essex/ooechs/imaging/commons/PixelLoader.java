// Stand-in for the imaging library's PixelLoader class, which this project cannot get.
package ac.essex.ooechs.imaging.commons;

import ac.essex.ooechs.imaging.commons.fast.FastStatistics;
import ac.essex.ooechs.imaging.commons.fast.IntegralImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * An image with grey-value statistics around its pixels. Grey is (r + g + b) / 3; a pixel past
 * the image reads as the nearest edge pixel.
 */
public class PixelLoader {

	protected static final PixelShape VLINE2 = new PixelShape(new int[] {0, 0, 0, 0, 0}, new int[] {-2, -1, 0, 1, 2});
	protected static final PixelShape PERIMETER1 = ring(1);
	protected static final PixelShape PERIMETER2 = ring(2);

	protected BufferedImage image;

	public PixelLoader(File file) throws IOException {
		image = ImageIO.read(file);
		if (image == null) {
			throw new IOException("Not a readable image: " + file);
		}
	}

	public PixelLoader(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getBufferedImage() {
		return image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/**
	 * Writes the image in the format named by the file's extension; where that format takes no
	 * alpha (BMP), the image is written without its alpha channel.
	 */
	public void saveAs(File file) throws IOException {
		String name = file.getName();
		String format = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (!ImageIO.write(image, format, file) && !ImageIO.write(withoutAlpha(), format, file)) {
			throw new IOException("Cannot write this image as " + format + ": " + file);
		}
	}

	private BufferedImage withoutAlpha() {
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.createGraphics().drawImage(image, 0, 0, null);
		return rgb;
	}

	public void saveAs(String filename) throws IOException {
		saveAs(new File(filename));
	}

	public int getGreyValue(int x, int y) {
		x = Math.max(0, Math.min(image.getWidth() - 1, x));
		y = Math.max(0, Math.min(image.getHeight() - 1, y));
		int rgb = image.getRGB(x, y);
		return (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF)) / 3;
	}

	/**
	 * Statistics of the 3x3 grid of grey values step pixels apart, centred on (x, y).
	 */
	public FastStatistics get3x3Stats(int x, int y, int step) {
		FastStatistics s = new FastStatistics();
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				s.addData(getGreyValue(x + dx * step, y + dy * step));
			}
		}
		return s;
	}

	public double get3x3Mean(int x, int y) {
		return get3x3Stats(x, y, 1).getMean();
	}

	public double get3x3Variance(int x, int y) {
		double sd = get3x3Stats(x, y, 1).getStandardDeviation();
		return sd * sd;
	}

	/**
	 * The vertical line of five pixels centred on a pixel.
	 */
	public PixelShape getVLine2() {
		return VLINE2;
	}

	/**
	 * The ring of the 8 pixels at distance 1 around a pixel.
	 */
	public PixelShape getPerimeter1() {
		return PERIMETER1;
	}

	/**
	 * The ring of the 16 pixels at distance 2 around a pixel.
	 */
	public PixelShape getPerimeter2() {
		return PERIMETER2;
	}

	public IntegralImage getIntegralImage() {
		return new IntegralImage(this);
	}

	protected static PixelShape ring(int d) {
		int n = 8 * d;
		int[] dx = new int[n], dy = new int[n];
		int i = 0;
		for (int y = -d; y <= d; y++) {
			for (int x = -d; x <= d; x++) {
				if (Math.max(Math.abs(x), Math.abs(y)) == d) {
					dx[i] = x;
					dy[i++] = y;
				}
			}
		}
		return new PixelShape(dx, dy);
	}
}
