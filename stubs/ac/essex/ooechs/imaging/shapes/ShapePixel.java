// Stand-in for the imaging library's ShapePixel class, which this project cannot get.
package ac.essex.ooechs.imaging.shapes;

/**
 * A pixel of a shape, at its place in the image.
 */
public class ShapePixel {

	public int x, y;

	public ShapePixel(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
