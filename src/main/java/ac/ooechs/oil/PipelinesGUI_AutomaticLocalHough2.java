/*
 * Segments each selected image with the supplied Segmenter, skeletonises the resulting shapes and
 * draws a short red line through each skeleton pixel, oriented by a local Hough transform over its
 * 21x21 neighbourhood. Images queued from the file tree run one at a time on a background
 * executor, while the movie button runs every image in the tree directly and saves numbered
 * frames. segment publishes the skeleton map in results only when it is complete, and the panel's
 * hover callback reads that map to recompute a line at the cursor. The two evaluatePipeline
 * methods colour points along a given line segment by scoring sliding windows of a sub-image.
 */
package ac.ooechs.oil;

import ac.essex.ooechs.imaging.commons.Pixel;
import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.edge.hough.local.LocalHoughTransform;
import ac.essex.ooechs.imaging.commons.segmentation.Segmenter;
import ac.essex.ooechs.imaging.commons.util.ImageFilenameFilter;
import ac.essex.ooechs.imaging.commons.util.panels.FileTree;
import ac.essex.ooechs.imaging.commons.window.data.Window;
import ac.essex.ooechs.imaging.commons.window.util.WindowFeatures;
import ac.essex.ooechs.imaging.gp.problems.classification.distance.DistanceClassifier;
import ac.essex.ooechs.imaging.shapes.ExtraShapeData;
import ac.essex.ooechs.imaging.shapes.Grouper;
import ac.essex.ooechs.imaging.shapes.SegmentedShape;
import ac.essex.ooechs.imaging.shapes.ShapePixel;
import ac.ooechs.oil.edgedetection.NewEdgeSegmenter;
import ac.ooechs.oil.pipeclassification.NewPipelineClassifier;
import ac.ooechs.oil.pipeclassification.PipelineClassifier;
import ac.ooechs.oil.segmentation.PipelineSegmenter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * Segments pipeline images, skeletonises the found shapes and draws
 * local Hough lines over the skeleton.
 */
public class PipelinesGUI_AutomaticLocalHough2 extends JFrame implements ActionListener
{

	/**
	 * Shows the loaded image until segment finishes, then the overlay; its hover callback reads
	 * results.
	 */
	protected ImagePanelWindow imagePanel;

	protected JButton play, save;

	protected NewPipelineClassifier classifier = new NewPipelineClassifier();

	/**
	 * When null, segment returns at once and the image is left unprocessed.
	 */
	protected Segmenter segmenter;

	protected JLabel progress;

	/**
	 * Reused while image dimensions stay the same, otherwise reallocated in segment.
	 */
	protected BufferedImage overlay;

	protected FileTree fileTree;

	/**
	 * Set by main, and used by the movie button to resolve the file tree's child names.
	 */
	protected static File directory;

	// Segments one selected image at a time, in the order they were selected.
	protected ExecutorService segmenting = Executors.newSingleThreadExecutor();

	/**
	 * Skeleton map indexed [x][y], with 1 marking a skeleton pixel; null while segment is running.
	 */
	protected int[][] results;

	/**
	 * Half-length of each drawn line in pixels; it is also part of the edge margin.
	 */
	int length = 10;

	/**
	 * Cumulative across every image processed, since it is never reset, so the printed count keeps
	 * growing.
	 */
	int errors = 0;

	/**
	 * A missing default directory opens a chooser; a chosen file is replaced by its parent folder,
	 * and cancelling exits.
	 */
	public static void main(String[] args)
	{

		String file = "/home/user/Desktop/Documents/Papers/Pipelines/data";

		directory = new File(file);

		if (!directory.exists())
		{
			JFileChooser c = new JFileChooser();
			if (c.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
			{
				directory = c.getSelectedFile();
				if (!directory.isDirectory())
				{
					directory = directory.getParentFile();
				}
			} else
			{
				System.exit(0);
			}
		}

		new PipelinesGUI_AutomaticLocalHough2(directory, new NewEdgeSegmenter());
	}

	public PipelinesGUI_AutomaticLocalHough2(File file, Segmenter segmenter)
	{
		super("Oil Pipelines Solution version 0.22");

		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex)
		{
			System.err.println("Unable to load native look and feel");
		}

		this.segmenter = segmenter;

		imagePanel = new ImagePanelWindow(false)
		{
			// Recomputes, at a skeleton pixel under the cursor, the same local Hough line that
			// segment drew.
			@Override
			public void onNewWindow(int x, int y)
			{
				BufferedImage overlay = this.getImage();

				// No map while an image is being segmented.
				if (overlay == null || results == null)
				{
					return;
				}

				// Only the pixels that segment scans, so getLine and the saved patch stay inside
				// the image.
				int margin = length + houghSize;
				if (x >= margin && y >= margin && x < results.length - margin
						&& y < results[0].length - margin && results[x][y] == 1)
				{
					LocalHoughTransform h = getLine(results, x, y);
					double angle = h.getAngle();

					// Angle is in radians and the offsets truncate toward zero: at pi/4, 10 times
					// 0.7071 gives dx = dy = 7.
					int dy = (int) (length * Math.sin(angle));
					int dx = (int) (length * Math.cos(angle));

					// Same strength cut-off as segment, so the hover skips exactly the pixels
					// segment left without a line.
					if (h.getStrength() < 0.1)
					{
						return;
					}

					Pixel lineStart = new Pixel(x + dx, y + dy);
					Pixel lineEnd = new Pixel(x - dx, y - dy);

					Graphics g = overlay.getGraphics();
					g.setColor(Color.RED);

					// Save the neighbourhood of lines at roughly -45 degrees
					if (Math.abs(angle + 0.78539) < 0.001)
					{
						System.out.println("Naughty line: " + angle);
						// The 21x21 patch centred on (x, y).
						PixelLoader subimage = new PixelLoader(overlay.getSubimage(x
								- houghSize, y - houghSize,
								(houghSize * 2) + 1, (houghSize * 2) + 1));
						try
						{
							subimage.saveAs("/home/user/Desktop/naughtyline.png");
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		};

		fileTree = new FileTree(file, new ImageFilenameFilter())
		{
			public void onSelectFile(File f)
			{
				loadImage(f);
			}
		};

		play = new JButton("Generate Movie");
		play.addActionListener(this);

		save = new JButton("Save");
		save.addActionListener(this);

		JToolBar toolbar = new JToolBar();
		toolbar.add(play);
		toolbar.add(save);

		JScrollPane scrollPane = new JScrollPane(fileTree);
		scrollPane.setPreferredSize(new Dimension(200, -1));

		JPanel main = new JPanel(new BorderLayout());
		main.add(toolbar, BorderLayout.NORTH);
		main.add(new JScrollPane(imagePanel));

		progress = new JLabel();
		main.add(progress, BorderLayout.SOUTH);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
				scrollPane, main);
		getContentPane().add(splitPane, BorderLayout.CENTER);

		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setExtendedState(MAXIMIZED_BOTH);
		setSize(900, 668);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Runs segment directly on the calling thread rather than through the segmenting executor,
		// one tree child after another.
		if (e.getSource() == play)
		{
			try
			{
				File movieDir = new File("/home/user/Desktop/movieframes");
				movieDir.mkdir();

				String[] children = fileTree.getChildren();
				for (int i = 0; i < children.length; i++)
				{
					String child = children[i];
					System.out.println(child);

					PixelLoader image = new PixelLoader(new File(directory,
							child));
					imagePanel.setImage(image);
					segment();
					imagePanel.repaint();

					String name;
					// Pads the index to four digits, so 7 becomes 0007 and 42 becomes 0042, which
					// keeps the frame files in order when sorted by name.
					if (i < 10)
					{
						name = "000" + i;
					} else if (i < 100)
					{
						name = "00" + i;
					} else if (i < 1000)
					{
						name = "0" + i;
					} else
					{
						name = String.valueOf(i);
					}

					System.out.println(name);

					// After segment the panel holds the overlay, so the frame saved is the
					// processed result.
					new PixelLoader(imagePanel.getImage()).saveAs(new File(movieDir, "frame" + name + ".bmp"));

				}

			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (e.getSource() == save)
		{
			try
			{
				File f = new File("/home/user/Desktop/pipes.png");
				new PixelLoader(imagePanel.getImage()).saveAs(f);
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A null file is ignored; decoding happens here, so a load failure is caught before anything
	 * is queued.
	 */
	protected void loadImage(File f)
	{
		if (f != null)
		{
			try
			{
				PixelLoader image = new PixelLoader(f);

				// Segmentation runs off the event thread, after any earlier selection's, so the
				// window stays responsive while an image is processed.
				segmenting.execute(new Runnable()
				{
					public void run()
					{
						imagePanel.setImage(image);
						segment();
						imagePanel.repaint();
					}
				});

			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	int n = 0;

	PipelineSegmenter s = new PipelineSegmenter();

	int counter = 0;

	/**
	 * Expects the panel to hold an image; it marks bright class-2 pixels, groups them into shapes,
	 * skeletonises the large ones, then draws a Hough line at each skeleton pixel.
	 */
	protected void segment()
	{
		if (segmenter == null)
		{
			return;
		}

		BufferedImage image = this.imagePanel.getImage();

		Graphics2D g = null;
		// A new TYPE_INT_ARGB image starts with every pixel zero, so only a reused overlay gets
		// the black fill below.
		if (overlay == null || overlay.getWidth() != image.getWidth()
				|| overlay.getHeight() != image.getHeight())
		{

			overlay = new BufferedImage(image.getWidth(), image.getHeight(),
					BufferedImage.TYPE_INT_ARGB);
			g = (Graphics2D) overlay.getGraphics();
		}

		if (g == null)
		{
			g = (Graphics2D) overlay.getGraphics();
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
		}

		long start = System.currentTimeMillis();

		PixelLoader pl = new PixelLoader(image);

		// The map is built here and handed to the hover only when it is complete.
		this.results = null;
		// Local map that shadows the field until it is published at the end.
		int[][] results = new int[image.getWidth()][image.getHeight()];

		// The outermost one-pixel border is never marked.
		for (int y = 1; y < image.getHeight() - 1; y++)
		{
			for (int x = 1; x < image.getWidth() - 1; x++)
			{
				// A pixel is kept only when the segmenter returns 2 and its grey value is at least
				// 220.
				if (segmenter.segment(pl, x, y) == 2)
				{
					if (pl.getGreyValue(x, y) >= 220)
					{
						results[x][y] = 1;
					}
				}
			}
		}

		Grouper grouper = new Grouper();
		Vector<SegmentedShape> shapes = grouper.getShapes(results);

		// The map is cleared and reused to hold skeleton pixels only.
		results = new int[image.getWidth()][image.getHeight()];

		for (int i = 0; i < shapes.size(); i++)
		{
			SegmentedShape shape = shapes.elementAt(i);
			// Shapes of mass 50 or less, or with original value 0, contribute nothing.
			if (shape.getMass() <= 50 || shape.originalValue == 0)
			{
				continue;
			}

			ExtraShapeData esd = new ExtraShapeData(shape);
			esd.skeletonise();

			for (int y = 0; y < esd.boundingHeight; y++)
			{
				for (int x = 0; x < esd.boundingWidth; x++)
				{
					// The array is indexed by offset in the bounding box, while p.x and p.y are
					// image coordinates.
					ShapePixel p = esd.array[x][y];
					if (p == null)
					{
						continue;
					}

					results[p.x][p.y] = 1;

					overlay.setRGB(p.x, p.y, Color.WHITE.getRGB());
				}
			}
		}

		// The 20-pixel margin keeps both the Hough window (plus or minus 10) and the line ends
		// (each offset at most 10) inside the image.
		for (int y = length + houghSize; y < image.getHeight() - length
				- houghSize; y++)
		{
			for (int x = length + houghSize; x < image.getWidth() - length
					- houghSize; x++)
			{
				if (results[x][y] == 1)
				{

					LocalHoughTransform h = getLine(results, x, y);
					double angle = h.getAngle();

					int dy = (int) (length * Math.sin(angle));
					int dx = (int) (length * Math.cos(angle));

					if (h.getStrength() < 0.1)
					{
						errors++;
						continue;
					}

					Pixel lineStart = new Pixel(x + dx, y + dy);
					Pixel lineEnd = new Pixel(x - dx, y - dy);

					g.setColor(Color.RED);
					g.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y);
				}
			}
		}

		// Publishing only now means the hover never sees a half-built map.
		this.results = results;
		this.imagePanel.setImage(overlay);

		long end = System.currentTimeMillis();

		// Elapsed milliseconds for the whole pass.
		progress.setText("Time: " + (end - start));
		
		System.out.println("Errors: " + errors);
	}

	/**
	 * Radius of the Hough window, giving a 21x21 square.
	 */
	protected int houghSize = 10;

	/**
	 * Adds each skeleton pixel in the square as an offset from (x, y), the centre included as (0,
	 * 0); x and y must be at least houghSize from every edge.
	 */
	public LocalHoughTransform getLine(int[][] results, int x, int y)
	{
		LocalHoughTransform h = new LocalHoughTransform(36);

		for (int dy = -houghSize; dy <= houghSize; dy++)
		{
			for (int dx = -houghSize; dx <= houghSize; dx++)
			{
				if (results[x + dx][y + dy] == 1)
				{
					h.addPoint(dx, dy);
				}
			}
		}

		return h;
	}

	protected int bad = 0;

	/**
	 * Slides a full-width, 5-row window down subImage and draws one circle per offset, placed
	 * along start to end at the fraction y / height and coloured by how far eval lies from the
	 * mean.
	 */
	public void evaluatePipeline(Graphics g, Pixel start, Pixel end,
			PixelLoader subImage, boolean swap)
	{
		PipelineClassifier pc = new PipelineClassifier();
		DistanceClassifier classifier = new DistanceClassifier();

		try
		{

			int windowWidth = subImage.getWidth();
			int windowHeight = 5;

			int dx = end.x - start.x;
			int dy = end.y - start.y;

			// For a height of 30 this gives offsets 0..24; with swap set the windows run from row
			// 24 up to row 0, while the circles still advance from start.
			int maxHeight = subImage.getHeight() - windowHeight;

			for (int y = 0; y < maxHeight; y++)
			{
				Window window;

				if (swap)
				{
					window = new Window(windowWidth, windowHeight, 0,
							maxHeight - y - 1, null);
				} else
				{
					window = new Window(windowWidth, windowHeight, 0, y, null);
				}

				double[] features = WindowFeatures.getFeatures(subImage, window);

				int classID = classify(features);

				if (classID == -1)
				{
					// Only every fifth rejected offset is counted.
					if (y % 5 == 0)
					{
						bad++;
					}
				}

				double mean = -17.83;
				double maxDist = 71.17;

				double dist = Math.abs(eval(features) - mean);

				// Colour goes from green to red with the distance from the mean
				int red = (int) ((dist / maxDist) * 255);
				if (red > 255)
				{
					red = 255;
				}

				int green = 255 - red;
				g.setColor(new Color(red, green, 0));

				// Since y stays below maxHeight, py is below 1 and the last circle falls short of
				// end.
				double py = y / (double) subImage.getHeight();

				int nx = start.x + (int) (dx * py);
				int ny = start.y + (int) (dy * py);

				g.drawOval(nx - 2, ny - 2, 4, 4);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fixed expression over features 3, 16, 18, 25 and 26, with division by feature 26 replaced by
	 * 0 when that feature is zero.
	 */
	public double eval(double[] feature)
	{

		double node8 = feature[3] * 0.45445273909203254;
		double node6 = feature[16] * node8;
		double node5 = node6 / -0.6493517511388426;
		double node3 = 0 + node5;
		double node2 = feature[26] != 0.0 ? node3 / feature[26] : 0.0;
		double node1 = node2 - feature[18];
		return (node1 + feature[25]) / 2;
	}

	final int correctClassID = 1;

	final double threshold = 10.0;

	final double mean = -17.834495544433594;

	/**
	 * An eval of -10 is 7.83 from the mean and returns 1, while -30 is 12.17 away and returns -1.
	 */
	public int classify(double[] feature)
	{
		if (Math.abs(eval(feature) - mean) < threshold)
		{
			return correctClassID;
		}
		return -1;
	}

	/**
	 * Uses a 10-row window scored by PipelineClassifier; circles are drawn only for windows whose
	 * class is not 0, in green.
	 */
	public void evaluatePipeline2(Graphics g, Pixel start, Pixel end,
			PixelLoader subImage)
	{

		PipelineClassifier pc = new PipelineClassifier();

		try
		{

			int windowWidth = subImage.getWidth();
			int windowHeight = 10;

			int dx = end.x - start.x;
			int dy = end.y - start.y;

			for (int y = 0; y < subImage.getHeight() - windowHeight; y++)
			{

				Window window = new Window(windowWidth, windowHeight, 0, y,
						null);

				int classID = pc.classify(subImage, window);

				double py = y / (double) subImage.getHeight();
				int nx = start.x + (int) (dx * py);
				int ny = start.y + (int) (dy * py);

				if (classID == 0)
				{
					g.setColor(Color.RED);
				} else
				{
					g.setColor(Color.GREEN);
					g.drawOval(nx - 2, ny - 2, 4, 4);
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
