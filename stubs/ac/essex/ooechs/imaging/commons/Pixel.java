// Stand-in for the imaging library's Pixel class, which this project cannot get.
package ac.essex.ooechs.imaging.commons;

/**
 * A point of an image, with an optional value.
 */
public class Pixel {

	public int x, y, value;

	public Pixel(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Pixel(int x, int y, int value) {
		this(x, y);
		this.value = value;
	}
}
