/*
 * Feeds NewPipelineClassifier integral images of strips built to pass or fail each rule, and
 * PipelineClassifier pictures of a single grey, checking which are accepted.
 */
package ac.ooechs.oil.pipeclassification;

import static org.junit.Assert.assertEquals;

import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.fast.IntegralImage;
import ac.essex.ooechs.imaging.commons.window.data.Window;
import ac.ooechs.oil.Pictures;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ClassifiersTest {

	NewPipelineClassifier classifier = new NewPipelineClassifier();

	/**
	 * A strip 30 across and 31 long of grey 50, its middle third grey 200 down to row middleEnd.
	 */
	static IntegralImage strip(int middleEnd) {
		BufferedImage strip = Pictures.grey(30, 31, 50);
		Graphics g = strip.getGraphics();
		g.setColor(new Color(200, 200, 200));
		// Columns 10 to 19 are eval's middle third, since 30 / 3 = 10.
		g.fillRect(10, 0, 10, middleEnd);
		return new PixelLoader(strip).getIntegralImage();
	}

	@Test
	public void evalNeedsAMiddleBrighterThanBothSides() {
		assertEquals(1, classifier.eval(strip(31)));
		// With no bright middle all three thirds have mean 50, and the middle is not strictly
		// brighter, so the result is 0.
		assertEquals(0, classifier.eval(strip(0)));
		BufferedImage brightRight = Pictures.grey(30, 31, 50);
		// Filling the right third makes it brighter than the middle, so the middle beats only the
		// left.
		brightRight.getGraphics().fillRect(20, 0, 10, 31);
		assertEquals(0, classifier.eval(new PixelLoader(brightRight).getIntegralImage()));
	}

	@Test
	public void eval2NeedsTheMiddleAlikeInBothHalves() {
		assertEquals(1, classifier.eval2(strip(31)));
		// With half = 31 / 2 = 15, rows 0 to 14 of the middle are 200 and rows 15 to 30 are 50, a
		// difference of 150, well over 30.
		assertEquals(0, classifier.eval2(strip(15)));
	}

	@Test
	public void pipelineClassifierAcceptsOnlyNearTheEvolvedMean() {
		PipelineClassifier pipelines = new PipelineClassifier();
		Window window = new Window(50, 10, 0, 0, null);
		// Grey 21 puts the expression near its mean, while grey 100 takes it far outside the
		// threshold.
		assertEquals(1, pipelines.classify(new PixelLoader(Pictures.grey(50, 40, 21)), window));
		assertEquals(0, pipelines.classify(new PixelLoader(Pictures.grey(50, 40, 100)), window));
		assertEquals("a zero minimum gives no quotient", 0, pipelines.classify(new PixelLoader(Pictures.grey(50, 40, 0)), window));
	}
}
