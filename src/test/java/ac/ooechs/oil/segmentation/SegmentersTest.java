/*
 * Checks the three segmenters on one bright vertical line, at pixels picked to be either edge or
 * flat and either bright or dark.
 */
package ac.ooechs.oil.segmentation;

import static org.junit.Assert.assertEquals;

import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.ooechs.oil.Pictures;
import ac.ooechs.oil.edgedetection.NewEdgeSegmenter;
import ac.ooechs.oil.util.DataTypes;

import org.junit.Test;

/**
 * Pipelines are bright edges: the three segmenters on edge and flat pixels, bright and dark.
 */
public class SegmentersTest {

	// a vertical line at x = 100: columns 99 to 101 are bright
	PixelLoader image = new PixelLoader(Pictures.lines(100, 10, 100, 190));
	/**
	 * Column 99 is bright beside the dark column 98, and column 98 is dark beside it, so both have
	 * a high 3x3 variance. Column 100 sees only bright pixels, and 20 sees only the 40-59 noise.
	 */
	int brightEdge = 99, brightFlat = 100, darkEdge = 98, darkFlat = 20, y = 100;

	@Test
	public void newEdgeSegmenterMarksHighVarianceAsTwo() {
		NewEdgeSegmenter edges = new NewEdgeSegmenter();
		assertEquals(2, edges.segment(image, brightEdge, y));
		assertEquals(2, edges.segment(image, darkEdge, y));
		assertEquals(1, edges.segment(image, brightFlat, y));
		assertEquals(1, edges.segment(image, darkFlat, y));
	}

	@Test
	public void pipelineSegmenterTakesOnlyBrightEdges() {
		PipelineSegmenter pipelines = new PipelineSegmenter();
		assertEquals(DataTypes.PIPELINE, pipelines.segment(image, brightEdge, y));
		// Column 98 is an edge but its grey is under 220, so it is rejected.
		assertEquals(0, pipelines.segment(image, darkEdge, y));
		assertEquals(0, pipelines.segment(image, brightFlat, y));
		assertEquals(0, pipelines.segment(image, darkFlat, y));
	}

	@Test
	public void pipelineImageSegmenterFallsBackToLandClasses() {
		PipelineImageSegmenter segmenter = new PipelineImageSegmenter();
		TestSegmenter land = new TestSegmenter();
		assertEquals(DataTypes.PIPELINE, segmenter.segment(image, brightEdge, y));
		// Where no pipeline is found, the result must match TestSegmenter, whatever class that
		// gives.
		assertEquals(land.segment(image, darkEdge, y), segmenter.segment(image, darkEdge, y));
		assertEquals(land.segment(image, darkFlat, y), segmenter.segment(image, darkFlat, y));
	}
}
