// Stand-in for the imaging library's ImageWindow class, which this project cannot get.
package ac.essex.ooechs.imaging.commons;

/**
 * A rectangle of an image, with its top-left corner at (left, top).
 */
public class ImageWindow {

	public int left, top, width, height;

	public ImageWindow(int x, int y, int width, int height) {
		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
	}
}
