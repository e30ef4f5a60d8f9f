package ac.ooechs.oil.edgedetection;

import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.segmentation.Segmenter;

/**
 * Marks edges: 2 where the 3x3 grey variance reaches PipeEdgeDetector's threshold, else 1.
 */
public class NewEdgeSegmenter extends Segmenter {

	@Override
	public int segment(PixelLoader image, int x, int y) {
		return image.get3x3Variance(x, y) >= PipeEdgeDetector.threshold ? 2 : 1;
	}
}
