package ac.ooechs.oil.segmentation;

import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.segmentation.Segmenter;
import ac.ooechs.oil.edgedetection.NewEdgeSegmenter;
import ac.ooechs.oil.util.DataTypes;

/**
 * Pipelines are bright edges: PIPELINE where NewEdgeSegmenter finds an edge and the grey value
 * is at least 220, else 0.
 */
public class PipelineSegmenter extends Segmenter {

	protected NewEdgeSegmenter edges = new NewEdgeSegmenter();

	@Override
	public int segment(PixelLoader image, int x, int y) {
		if (edges.segment(image, x, y) == 2 && image.getGreyValue(x, y) >= 220) {
			return DataTypes.PIPELINE;
		}
		return 0;
	}
}
