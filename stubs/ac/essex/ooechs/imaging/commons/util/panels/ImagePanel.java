// Stand-in for the imaging library's ImagePanel class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.util.panels;

import ac.essex.ooechs.imaging.commons.PixelLoader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Shows an image at its top-left corner and takes the image's size.
 */
public class ImagePanel extends JPanel {

	protected BufferedImage image;

	public void setImage(BufferedImage image) {
		this.image = image;
		setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
		revalidate();
		repaint();
	}

	public void setImage(PixelLoader image) {
		setImage(image.getBufferedImage());
	}

	public BufferedImage getImage() {
		return image;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			g.drawImage(image, 0, 0, null);
		}
	}
}
