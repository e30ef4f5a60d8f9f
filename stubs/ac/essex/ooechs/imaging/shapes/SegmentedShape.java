// Stand-in for the imaging library's SegmentedShape class, which this project cannot get.
package ac.essex.ooechs.imaging.shapes;

import java.util.Vector;

/**
 * A connected region of pixels that share one value.
 */
public class SegmentedShape {

	public int originalValue;

	public Vector<ShapePixel> pixels = new Vector<ShapePixel>();

	public SegmentedShape(int originalValue) {
		this.originalValue = originalValue;
	}

	/**
	 * The number of pixels in the shape.
	 */
	public int getMass() {
		return pixels.size();
	}
}
