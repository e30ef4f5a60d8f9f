/*
 * Runs PipeEdgeDetector on a picture that is flat on the left and a checkerboard on the right,
 * then checks the boolean mask it returns, indexed [x][y].
 */
package ac.ooechs.oil.edgedetection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.ooechs.oil.Pictures;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class PipeEdgeDetectorTest {

	/**
	 * 25x20 of grey 100 with a checkerboard of 60 and 140 in columns 10 to 19.
	 */
	static boolean[][] mask() {
		BufferedImage image = Pictures.grey(25, 20, 100);
		for (int y = 0; y < 20; y++) {
			for (int x = 10; x < 20; x++) {
				// Alternating on x + y gives every pixel neighbours 80 grey levels away, so every
				// 3x3 area here varies strongly.
				int grey = (x + y) % 2 == 0 ? 60 : 140;
				image.setRGB(x, y, new Color(grey, grey, grey).getRGB());
			}
		}
		return PipeEdgeDetector.run(new PixelLoader(image));
	}

	@Test
	public void marksSmoothBlocksAndNotTexturedOnes() {
		boolean[][] mask = mask();
		// Both corners of the flat part are marked, and both corners of the checkerboard are not.
		assertTrue(mask[0][0] && mask[9][19]);
		assertFalse(mask[10][0] || mask[19][19]);
	}

	@Test
	public void leftoverBorderNarrowerThanABlockStaysFalse() {
		boolean[][] mask = mask();
		for (int y = 0; y < 20; y++) {
			for (int x = 20; x < 25; x++) {
				assertFalse(mask[x][y]);
			}
		}
	}
}
