/*
 * Visualises how fixed feature formulas score each horizontal 5-row strip of an image. The
 * constructor slides a full-width window down the image, computes features per strip, and paints
 * one row per step into two overlays: a red-to-green gradient from eval's distance to a mean, and
 * a three-colour map from classify and eval3. Field initialisers, including pcm, run before the
 * constructor body, so they are ready when the loop calls them.
 */
package ac.ooechs.oil.util;

import ac.essex.gp.multiclass.BetterDRS;
import ac.essex.gp.multiclass.PCM;
import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.util.panels.ImageFrame;
import ac.essex.ooechs.imaging.commons.window.data.Window;
import ac.essex.ooechs.imaging.commons.window.util.WindowFeatures;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

public class ClassifierAnalyser {
	public static void main(String args[]) throws Exception {
		File f = new File("/home/user/Desktop/pipes/pipes1a.bmp");
		new ClassifierAnalyser(f);
	}

	public ClassifierAnalyser(File f) throws Exception {
		PixelLoader image = new PixelLoader(f);
		
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		BufferedImage copy2 = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = copy.getGraphics();
		Graphics g2 = copy2.getGraphics();
		
		try{
			int windowWidth = image.getWidth();
			int windowHeight = 5;
			// y stops at height minus 5, so the window never runs past the bottom; the last 5 rows
			// of both overlays stay unpainted and transparent.
			for (int y = 0; y < image.getHeight()-windowHeight; y++) {
				Window window = new Window(windowWidth, windowHeight, 0, y, null);
				double [] features = WindowFeatures.getFeatures(image, window);
				double mean = -17.83;
				double maxDist = 71.17;
				// The score distance is scaled to 0-255: eval of -17.83 gives red 0 and green 255,
				// while eval of 53.34 gives a distance of 71.17 and red 255.
				double dist = Math.abs(eval(features)-mean); 
				int red = (int)((dist/maxDist)*255);
				
				// Larger distances would push red past 255 and make Color throw, so it is clamped.
				if (red>255) red = 255;
				
				int green = 255-red;
				
				g.setColor(new Color(red,green,0));
				
				g.fillRect(0, y, image.getWidth(), 1);
				
				// Green when classify accepts the strip, else yellow when eval3 gives a class
				// other than -1, else red.
				g2.setColor((classify(features)!=-1?Color.GREEN:(eval3(features)!=-1?Color.YELLOW:Color.RED)));
				g2.fillRect(0, y, image.getWidth(), 1);
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		new ImageFrame(image);
		
		new ImageFrame(copy);
		
		new ImageFrame(copy2);
	}
	
	final int correctClassID = 1;
	final double threshold = 10.0;
	final double mean = -17.834495544433594;
	
	/**
	 * Accepts only when eval lies strictly within 10 of the mean, returning class 1; otherwise -1.
	 */
	public int classify(double [] feature) {
		if (Math.abs(eval(feature)-mean)<threshold)
			return correctClassID;
		else return -1;
	}
	
	public double eval(double [] feature) {
		double node8 = (feature[3] * 0.45445273909203254);
		double node6 = (feature[16] * node8);
		double node5 = (node6 / -0.6493517511388426);
		double node3 = (0.0 + node5);
		// A zero in feature 26 yields 0 instead of a division by zero.
		double node2 = (feature[26] != 0 ? (node3 / feature[26]) : 0);
		double node1 = (node2 - feature[18]);
		return (node1 + feature[25]) / 2.0;
	}
	
	final int correctClassID2 = 3;
	final double threshold2 = 10.0;
	final double mean2 = 34.19425582885742;
	
	public int classify2(double [] feature) {
		if (Math.abs(eval2(feature)-mean2)<threshold2)
			return correctClassID2;
		else return -1;
	}
	
	protected double eval2(double [] feature) {
		double node2 = (feature[20] + feature[9]);
		double node1 = (node2 * 0.8046773944705619);
		return (node1 * 0.31573217884465715);
	}

	PCM pcm = new BetterDRS(79.13582277297974,281.37593841552734,new int [] {3,3,3,3,-1,3,3,3,-1,-1,-1,-1,-1,3,-1,-1,3,3,3,3,3,-1,-1,3,-1,-1,3,3,0,0,3,0,3,0,0,0,0,0,0,0,0,0,0,0,0,0,-1,0,0,-1,0});

	public double eval3(double [] feature) {
		// The PCM's class for the sum of features 18 and 27 is returned widened to double.
		return pcm.getClassFromOutput(feature[18]+feature[27]); 
	}
}
