/*
 * A Swing image panel that tracks the mouse. Each mouse move replaces the current 50x50 window
 * anchored at the cursor, calls the onNewWindow hook and repaints. Painting draws the image first,
 * then the window outline in white if enabled, then any Hough lines in red on top.
 */
package ac.ooechs.oil;

import ac.essex.ooechs.imaging.commons.ImageWindow;
import ac.essex.ooechs.imaging.commons.edge.hough.HoughLine;
import ac.essex.ooechs.imaging.commons.util.panels.ImagePanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

public class ImagePanelWindow extends ImagePanel {
	
	protected Vector<HoughLine> lines; 
	
	protected ImageWindow window;
	
	protected boolean showRectangle;
	
	public ImagePanelWindow(boolean showRectangle) {
		this.showRectangle = showRectangle;
		
		addMouseMotionListener(new MouseMotionAdapter() {
			
			public void mouseMoved(MouseEvent e) {
				window = new ImageWindow(e.getX(), e.getY(), 50, 50);
				onNewWindow(e.getX(), e.getY()); 
				repaint();
			}
			
		});
	}
	
	/**
	 * Empty hook for subclasses; when it runs, the new window has already been stored, and the
	 * repaint follows after it returns.
	 */
	public void onNewWindow(int mouseX, int mouseY) {
		
	}
	
	public void paintComponent(Graphics graphics) {	
		super.paintComponent(graphics);
		
		if (showRectangle && window != null) {
			graphics.setColor(Color.WHITE);
			graphics.drawRect(window.left, window.top, window.width, window.height);
		}
		
		if (lines != null) {
			graphics.setColor(Color.RED);
			for (int i=0; i<lines.size(); i++) {
				HoughLine houghLine = lines.elementAt(i);
				houghLine.draw(getImage(), graphics);
			}
		}
	}

}
