package ac.ooechs.oil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Pictures for the tests: a dark, noisy ground with bright lines 3 px wide, and counts of what a
 * window shows.
 */
public class Pictures {

	/**
	 * A 200x200 picture with a white line for each four coordinates x1, y1, x2, y2.
	 */
	public static BufferedImage lines(int... ends) {
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				int grey = 40 + random.nextInt(20);
				image.setRGB(x, y, new Color(grey, grey, grey).getRGB());
			}
		}
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(3));
		for (int i = 0; i < ends.length; i += 4) {
			g.drawLine(ends[i], ends[i + 1], ends[i + 2], ends[i + 3]);
		}
		return image;
	}

	/**
	 * A long line at x = 50, found by a Hough transform over the whole picture, and a dashed line
	 * at x = 150 of two 40-pixel pieces, too sparse for a line across the picture but dense in a
	 * 50x50 window.
	 */
	public static BufferedImage scene() {
		return lines(50, 10, 50, 190, 150, 5, 150, 45, 150, 155, 150, 195);
	}

	/**
	 * A picture of one grey; grey 21 is what the windows' evolved expression accepts.
	 */
	public static BufferedImage grey(int width, int height, int grey) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(grey, grey, grey));
		g.fillRect(0, 0, width, height);
		return image;
	}

	/**
	 * A folder holding the pictures as image0.png, image1.png, ...
	 */
	public static File folder(BufferedImage... images) throws IOException {
		File folder = Files.createTempDirectory("pipelines").toFile();
		for (int i = 0; i < images.length; i++) {
			ImageIO.write(images[i], "png", new File(folder, "image" + i + ".png"));
		}
		return folder;
	}

	public static int count(BufferedImage image, Color colour) {
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if ((image.getRGB(x, y) & 0xFFFFFF) == (colour.getRGB() & 0xFFFFFF)) n++;
			}
		}
		return n;
	}
}
