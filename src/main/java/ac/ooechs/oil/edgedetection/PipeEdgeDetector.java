/*
 * Marks low-texture regions of an image by scanning it in 10x10 blocks, averaging each pixel's 3x3
 * variance over the block, and setting every mask cell in a block whose mean falls below 540. The
 * mask is indexed [x][y].
 */
package ac.ooechs.oil.edgedetection;

import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.fast.FastStatistics;

public class PipeEdgeDetector {
	
	static final int blockSize = 10;
	static final int threshold = 540;
	
	public static boolean[][] run(PixelLoader image){
		boolean [][] mask = new boolean[image.getWidth()][image.getHeight()];
		
		// Only whole blocks are visited, so strips at the right and bottom narrower than a block
		// stay false: with width 25, bx takes 0 and 10, and columns 20 to 24 are never set.
		for(int by=0;by<=image.getHeight()-blockSize; by+=blockSize){
			for(int bx=0;bx<=image.getWidth()-blockSize; bx+=blockSize){
				FastStatistics s = new FastStatistics();

				for (int dy = 0; dy< blockSize; dy++) {
					int y = by+dy;
					for (int dx = 0; dx< blockSize; dx++) {
						int x = bx+dx;
						
						s.addData(image.get3x3Variance(x, y));
					}
				}
				if (s.getMean() < threshold) {
					for (int dy = 0; dy< blockSize; dy++) {
						int y = by+dy;
						for (int dx = 0; dx< blockSize; dx++) {
							int x = bx+dx;
							
							mask[x][y] = true;
						}
					}
				}
			}		
		}
		
		return mask;
	}
}
