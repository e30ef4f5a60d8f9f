// Stand-in for the imaging library's HoughLine2 class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.edge.hough;

import ac.essex.ooechs.imaging.commons.Pixel;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * A Hough line that keeps only its dense part: the stretch from its first to its last edge
 * pixel.
 */
public class HoughLine2 extends HoughLine {

	protected boolean valid = true;
	protected Pixel start, end;

	public HoughLine2(HoughLine line) {
		super(line.getTheta(), line.getR());
	}

	/**
	 * Walks the line over image; a pixel is an edge where its 5x5 neighbourhood holds a pixel
	 * that is not black. When edges make up more than density of the stretch from the first to
	 * the last edge, that stretch is painted on newImage, edges green and gaps red; else the line
	 * becomes invalid.
	 */
	public void draw(BufferedImage image, BufferedImage newImage, double density) {
		int width = image.getWidth(), height = image.getHeight();
		int steps = isSteep() ? height : width;
		int limit = isSteep() ? width : height;
		Vector<Pixel> line = new Vector<Pixel>(steps);
		for (int i = 1; i < steps - 1; i++) {
			int j = across(i, width, height);
			if (j > 0 && j < limit - 1) {
				int x = isSteep() ? j : i, y = isSteep() ? i : j;
				line.add(new Pixel(x, y, edgeNearTo(image, x, y) ? 1 : 0));
			}
		}
		int first = 0, last = line.size() - 1, edges = 0;
		while (first < line.size() && line.elementAt(first).value == 0) first++;
		while (last > first && line.elementAt(last).value == 0) last--;
		for (int i = first; i <= last; i++) edges += line.elementAt(i).value;
		if (edges == 0 || (double) edges / (last - first + 1) <= density) {
			valid = false;
			return;
		}
		start = line.elementAt(first);
		end = line.elementAt(last);
		for (int i = first; i <= last; i++) {
			Pixel p = line.elementAt(i);
			newImage.setRGB(p.x, p.y, (p.value == 1 ? Color.GREEN : Color.RED).getRGB());
		}
	}

	protected boolean edgeNearTo(BufferedImage image, int x, int y) {
		for (int dy = -2; dy <= 2; dy++) {
			for (int dx = -2; dx <= 2; dx++) {
				int nx = x + dx, ny = y + dy;
				if (nx >= 0 && ny >= 0 && nx < image.getWidth() && ny < image.getHeight() && (image.getRGB(nx, ny) & 0xFFFFFF) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isValid() {
		return valid;
	}

	public Pixel getStart() {
		return start;
	}

	public Pixel getEnd() {
		return end;
	}
}
