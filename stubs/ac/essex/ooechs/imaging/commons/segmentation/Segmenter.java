// Stand-in for the imaging library's Segmenter class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.segmentation;

import ac.essex.ooechs.imaging.commons.PixelLoader;

/**
 * Gives each pixel of an image a class.
 */
public abstract class Segmenter {

	public abstract int segment(PixelLoader image, int x, int y);
}
