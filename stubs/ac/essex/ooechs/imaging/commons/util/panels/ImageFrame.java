// Stand-in for the imaging library's ImageFrame class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.util.panels;

import ac.essex.ooechs.imaging.commons.PixelLoader;

import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * A window that shows one image.
 */
public class ImageFrame extends JFrame {

	public ImageFrame(BufferedImage image) {
		ImagePanel panel = new ImagePanel();
		panel.setImage(image);
		getContentPane().add(new JScrollPane(panel));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
	}

	public ImageFrame(PixelLoader image) {
		this(image.getBufferedImage());
	}
}
