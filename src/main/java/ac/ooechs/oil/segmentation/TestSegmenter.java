/*
 * Assigns a class label to one pixel by combining neighbourhood features from a PixelLoader
 * through fixed thresholds and arithmetic, then passing the single resulting number to a PCM built
 * once in the constructor.
 */
package ac.ooechs.oil.segmentation;

import ac.essex.gp.multiclass.BetterDRS;
import ac.essex.gp.multiclass.PCM;
import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.segmentation.Segmenter;

public class TestSegmenter extends Segmenter {
	
	PCM pcm;

	public TestSegmenter() {
		super();
		
		pcm = new BetterDRS(-660.1791819844442, 254.22222900390625,
				new int [] {3,3,3,3,3,3,3,3,3,3,3,3,3,3,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2,2,2,2,2,2,-1,5,5,1,5,1,5,5,5,-1,-1,-1,-1,3,3});
	}

	@Override
	public int segment(PixelLoader image, int x, int y) {
		// node1 picks which branch feeds the PCM: when the edge count exceeds the threshold, node4
		// is used, otherwise node12, though both branches are computed on every call.
		boolean node1 = 2.1596017366926343<image.getVLine2().getEdgeCount(image, x, y);
		boolean node6 = image.get3x3Mean(x, y)>0.0f;
		// With a positive 3x3 mean, node5 is the constant, so node4 is 0.896 - 0.550, about 0.346,
		// whatever the edge count.
		double node5 = node6?0.8960221718150903:image.getVLine2().getEdgeCount(image, x, y);
		double node4 = node5-0.5502315674541226;
		boolean node13 = image.getPerimeter2().getStatistics(image, x, y).getStandardDeviation()<1.649404886039592;
		boolean node23 = image.getPerimeter1().getStatistics(image, x, y).getStandardDeviation()>2.592097132883169;
		double node26 = 2.8608903121304;
		double node22 = (node23?node26:image.get3x3Stats(x, y, 1).getStandardDeviation());
		double node20 = node22+image.getPerimeter2().getStatistics(image, x, y).getStandardDeviation();
		double node19 = node20-image.getPerimeter2().getMean(image, x, y);
		double node17 = 2.6269359040962574*node19;
		// node12 uses the level-3 3x3 mean when the perimeter-2 spread is small, otherwise the
		// scaled combination of spreads minus the perimeter-2 mean.
		double node12 = (node13?image.get3x3Stats(x, y, 3).getMean():node17);
		return pcm.getClassFromOutput(node1?node4:node12);
	}

}
