package ac.ooechs.oil.segmentation;

import ac.essex.ooechs.imaging.commons.PixelLoader;

/**
 * Pipelines where PipelineSegmenter finds them, TestSegmenter's land classes elsewhere.
 */
public class PipelineImageSegmenter extends TestSegmenter {

	protected PipelineSegmenter pipelines = new PipelineSegmenter();

	@Override
	public int segment(PixelLoader image, int x, int y) {
		int pipeline = pipelines.segment(image, x, y);
		return pipeline != 0 ? pipeline : super.segment(image, x, y);
	}
}
