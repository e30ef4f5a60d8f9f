package ac.ooechs.oil.util;

import ac.essex.ooechs.imaging.commons.Pixel;
import ac.essex.ooechs.imaging.commons.edge.hough.HoughLine;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class HoughLine3 {
	protected double theta, r;
	
	boolean valid = true;
	
	protected Pixel start, end;
	
	public HoughLine3(HoughLine line) {
		theta = line.getTheta();
		r = line.getR();
	}

	public HoughLine3(double theta, double r) {
		super();
		this.theta = theta;
		this.r = r;
	}
	
	public void draw(BufferedImage image, BufferedImage newImage, int color) {
		int height = image.getHeight();
		int width = image.getWidth();
		// This is half the image diagonal, and r is stored offset by it. For a 100x100 image,
		// (int)(1.414*100)=141, and 141/2=70.
		int houghHeight = (int) (Math.sqrt(2) * Math.max(height, width)) / 2;
		// Integer division happens before the float conversion, so a width of 101 gives 50.0.
		float centerX = width / 2;
		float centerY = height / 2;
		double tsin = Math.sin(theta);
		double tcos = Math.cos(theta);
		
		final int GREEN = Color.GREEN.getRGB();
		final int RED = Color.RED.getRGB();
		
		Vector<Pixel> line = new Vector<Pixel>(200);
		
		int total = 0;
		
		// Walk along the line, stepping along the axis it runs closest to
		if (!(theta < Math.PI/4 || theta > 3*Math.PI/4)) { // mostly horizontal
		    for (int x = 1; x < width-1; x++) {
		      int y = (int)((((r - houghHeight)-(x-centerX) * tcos) / tsin) + centerY);
		      if ((y < height-1) && (y > 0) ) {
		    	  boolean edgeNearby = edgeNearTo(image, x, y);
		    	  if (edgeNearby) total++;
		    	  line.add(new Pixel(x, y, edgeNearby?1:0));
		      }
		    }
		}
		else {
		    for (int y = 1; y < height-1; y++) {
		      int x = (int)((((r - houghHeight)-(y-centerY) * tsin) / tcos) + centerX);
		      if ((x < width-1) && (x > 0)) {
		    	  
		    	  boolean edgeNearby = edgeNearTo(image, x, y);
		    	  if (edgeNearby) total++;
		    	  line.add(new Pixel(x, y, edgeNearby?1:0));
		      }
		    }
		}
		
		int startIndex, endIndex;
		
		// If no pixel has a nearby edge, start keeps its earlier value (or null) and startIndex
		// equals line.size().
		for (startIndex = 0; startIndex < line.size(); startIndex++) {
			Pixel p = line.elementAt(startIndex);
			if (p.value == 1) {
				start = p;
				break;
			}
		}
		
		for (endIndex = line.size()-1; endIndex > 0; endIndex--) {
			Pixel p = line.elementAt(endIndex);
			if (p.value == 1) {
				end = p;
				break;
			}
		}
		
		// With no edge pixels length is negative, and with a single one it is 0: either way the
		// line becomes invalid.
		double length = endIndex - startIndex;
		
		// total counts edge pixels along the whole walk, not only those between start and end.
		double density = total / length;
		
		// Only render the line if there is high density
		if (length > 0 && density>.66) {
			for (int i = startIndex; i < endIndex; i++) {
				Pixel p = line.elementAt(i);
				color = (p.value==1)?GREEN:RED;
				
				newImage.setRGB(p.x, p.y, color);
			}			
		}else valid=false;
		
	}

	public Pixel getStart() {
		return start;
	}

	public Pixel getEnd() {
		return end;
	}

	public boolean isValid() {
		return valid;
	}
	
	/**
	 * Checks the 5x5 neighbourhood and tests only the low byte of each RGB value. Places past the
	 * border are skipped.
	 */
	public boolean edgeNearTo(BufferedImage image, int x, int y) {
		int neighbourhoodSize = 2;

		for (int dx=-neighbourhoodSize; dx<=neighbourhoodSize; dx++) {
			for (int dy=-neighbourhoodSize; dy<=neighbourhoodSize; dy++) {
				int X = x + dx;
				int Y = y + dy;
				if (X < 0 || Y < 0 || X >= image.getWidth() || Y >= image.getHeight()) continue;
				
				int vec = image.getRGB(X, Y)&0xFF;
				if (vec!=0) return true;
			}
		}
		return false;
	}
}
