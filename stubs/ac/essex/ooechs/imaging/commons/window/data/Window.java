// Stand-in for the imaging library's Window class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.window.data;

/**
 * A rectangle of an image, with its top-left corner at (x, y).
 */
public class Window {

	public int width, height, x, y;

	// The last argument is unused here; every caller passes null.
	public Window(int width, int height, int x, int y, Object data) {
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
	}
}
