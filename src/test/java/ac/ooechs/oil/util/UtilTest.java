/*
 * Checks HoughLine3's drawing and validity, MedianFilter's ties and its behaviour after clear, the
 * colours PipelineColours knows, and ClassifierAnalyser's classify2.
 */
package ac.ooechs.oil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ac.ooechs.oil.Pictures;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class UtilTest {

	/**
	 * 100x100 black with a vertical line at x = 30 from y = 10 to 90, broken from 41 to 59, in
	 * the colour given.
	 */
	static BufferedImage line(Color colour) {
		BufferedImage image = Pictures.grey(100, 100, 0);
		Graphics g = image.getGraphics();
		g.setColor(colour);
		// Two separate strokes, leaving rows 41 to 59 unpainted.
		g.drawLine(30, 10, 30, 40);
		g.drawLine(30, 60, 30, 90);
		return image;
	}

	// theta 0 and r = 30 - 50 + 70: the vertical line x = 30 of a 100x100 image
	HoughLine3 vertical = new HoughLine3(0, 50);

	@Test
	public void houghLine3PaintsTheDensePartOfTheLine() {
		BufferedImage image = line(Color.WHITE), drawn = Pictures.grey(100, 100, 0);
		vertical.draw(image, drawn, 0);
		assertTrue(vertical.isValid());
		// The line is taken to reach 2 px beyond both drawn ends, y = 10 and 90.
		assertEquals(8, vertical.getStart().y);
		assertEquals(92, vertical.getEnd().y);
		assertEquals(Color.GREEN.getRGB(), drawn.getRGB(30, 20));
		// Row 50 lies in the break, so it is painted red, while the drawn row 20 is green.
		assertEquals(Color.RED.getRGB(), drawn.getRGB(30, 50));
	}

	@Test
	public void houghLine3IsInvalidWithoutEdgesInTheLowByte() {
		vertical.draw(Pictures.grey(100, 100, 0), Pictures.grey(100, 100, 0), 0);
		assertFalse(vertical.isValid());
		HoughLine3 red = new HoughLine3(0, 50);
		// Pure red has 0 in its lowest byte, so like the all-black picture it gives no edges and
		// the line is invalid.
		red.draw(line(Color.RED), Pictures.grey(100, 100, 0), 0);
		assertFalse(red.isValid());
	}

	@Test
	public void medianFilterKeepsTheFirstOfTiesAndItsMedianOverClear() {
		MedianFilter filter = new MedianFilter();
		for (double value : new double[] {1, 2, 2, 1}) {
			filter.addData(value);
		}
		// Of 1, 2, 2 and 1 the median is 2.
		assertEquals(2, filter.getMedian(), 0);
		filter.clear();
		// clear still leaves 2 as the median, and a single 5 added afterwards gives 5.
		assertEquals(2, filter.getMedian(), 0);
		filter.addData(5);
		assertEquals(5, filter.getMedian(), 0);
	}

	@Test
	public void pipelineColoursKnowTheClassesOnly() {
		assertEquals(Color.RED.getRGB(), PipelineColours.getSegmenterColor(DataTypes.PIPELINE));
		// Class 4 has no colour and gives -1.
		assertEquals(-1, PipelineColours.getSegmenterColor(4));
	}

	@Test
	public void classifierAnalyserClassify2AcceptsOnlyNearItsMean() throws Exception {
		File file = File.createTempFile("pipes", ".png");
		ImageIO.write(Pictures.grey(20, 20, 21), "png", file);
		ClassifierAnalyser analyser = new ClassifierAnalyser(file);
		for (Frame frame : Frame.getFrames()) {
			// The analyser's frames are disposed at once, because only classify2 is tested.
			frame.dispose();
		}
		double[] features = new double[28];
		assertEquals(-1, analyser.classify2(features));
		features[9] = features[20] = 67.3;
		// Setting features 9 and 20 to 67.3 gives class 3, while all zeros give -1.
		assertEquals(3, analyser.classify2(features));
	}
}
