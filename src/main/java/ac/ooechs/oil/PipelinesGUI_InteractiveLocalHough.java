/*
 * Shows, for each selected image, the skeletons of bright edge shapes as white pixels on an
 * overlay. Hough lines are then found only inside windows the user picks on the panel. Selecting a
 * file queues the load on a single-thread executor that sets the image, runs segment and repaints;
 * the movie button runs the same steps for every tree file on the event thread. segment swaps the
 * panel image for the overlay, so onNewWindow, save and the movie frames all read the overlay. The
 * strip-scoring methods share eval and the distance test in classify.
 */
package ac.ooechs.oil;

import ac.essex.ooechs.imaging.commons.Pixel;
import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.edge.hough.HoughTransform;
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

public class PipelinesGUI_InteractiveLocalHough extends JFrame implements ActionListener
{
	protected ImagePanelWindow imagePanel;
	protected JButton play, save;
	protected Segmenter segmenter;
	protected JLabel progress;
	protected BufferedImage overlay;
	protected FileTree fileTree;
	static protected File directory;
	// Segments one selected image at a time, in the order they were selected.
	protected ExecutorService segmenting = Executors.newSingleThreadExecutor();
	
	/**
	 * Falls back to a chooser when the fixed data folder is missing. A chosen file is replaced by
	 * its parent folder, and cancelling exits.
	 */
	public static void main(String[] args)
	{
		String file = "/home/analyst/Desktop/Documents/Papers/Pipelines/data";
		directory = new File(file);
		if (!directory.exists())
		{
			JFileChooser c = new JFileChooser();
			if (c.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
			{
				directory = c.getSelectedFile();
				if (!directory.isDirectory()) directory = directory.getParentFile();
			}
			else System.exit(0);
		}
		new PipelinesGUI_InteractiveLocalHough(directory, new NewEdgeSegmenter());
	}
	
	public PipelinesGUI_InteractiveLocalHough(File file, Segmenter segmenter)
	{
		super("Oil Pipelines Solution version 0.22");
		
		try {UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());}
		catch (Exception ex) {System.err.println("Unable to load native look and feel"); }
		
		this.segmenter = segmenter;
				
		// Each picked window builds a fresh Hough transform from the white overlay pixels inside
		// it, so lines reflect only that region. The value passed to getLines is two thirds of the
		// window height, truncated, e.g. height 45 gives 29.
		imagePanel = new ImagePanelWindow(true)
		{
			public void onNewWindow(int mouseX, int mouseY)
			{
				BufferedImage overlay = getImage();
				if (overlay != null)
				{
					HoughTransform hough = new HoughTransform(overlay.getWidth(), overlay.getHeight());
					hough.setNeighbourhoodSize(2);

					int points = 0;
					for (int dy = 0; dy < window.height; dy++)
						for (int dx = 0; dx < window.width; dx++)
						{
							int x = window.left + dx;
							int y = window.top + dy;
							// Only the right and bottom limits are tested, clipping windows that
							// run past those image edges.
							if (x < overlay.getWidth() && y < overlay.getHeight() && overlay.getRGB(x, y) == Color.WHITE.getRGB())
							{
								hough.addPoint(x, y);
								points++;
							}
						}
					
					lines = hough.getLines((int)(window.height * 0.66));
										
				}
			}
		};
		
		// file picker
		fileTree = new FileTree(file, new ImageFilenameFilter())
		{
			public void onSelectFile(File f)
			{
				loadImage(f);
			}
		};
		
		// set up the toolbar		
		play = new JButton("Generate Movie");
		play.addActionListener(this);
		
		save = new JButton("Save");
		save.addActionListener(this);
		
		JToolBar toolbar = new JToolBar();
		toolbar.add(play);
		toolbar.add(save);
		// end toolbar

		JScrollPane scrollPane = new JScrollPane(fileTree);
		scrollPane.setPreferredSize(new Dimension(200, -1));		

		JPanel main = new JPanel(new BorderLayout());
		main.add(toolbar, BorderLayout.NORTH);
		main.add(new JScrollPane(imagePanel));
		
		progress = new JLabel();
		main.add(progress, BorderLayout.SOUTH);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, 
				scrollPane,
				main
		);
		
		getContentPane().add(splitPane, BorderLayout.CENTER);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		
		setSize(900, 668);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Runs load, segment and repaint for each tree file on the event thread, then saves the
	 * overlay as a frame. A single try covers the loop, so one failing file stops the remaining
	 * frames.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == play)
		{
			try
			{
				File movieDir = new File("/home/analyst/Desktop/movieframes");
				movieDir.mkdir();
				
				String[] children = fileTree.getChildren();
				for (int i = 0; i < children.length; i++)
				{
					String child = children[i];
					System.out.println(child);
				
					PixelLoader image = new PixelLoader(new File(directory, child));
					imagePanel.setImage(image);

					segment();

					imagePanel.repaint();
					
					String name;
					// Gives four-digit names: i = 3 becomes 0003 and i = 250 becomes 0250; indices
					// of 1000 or more are not padded.
					if (i < 10) name = "000" + i;
					else if (i < 100) name = "00" + i;
					else if (i < 1000) name = "0" + i;
					else name = String.valueOf(i);
					
					System.out.println(name);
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
				// Writes the panel's current image, which after segment is the skeleton overlay.
				File f = new File("/home/analyst/Desktop/pipes.png");
				new PixelLoader(imagePanel.getImage()).saveAs(f);
			} catch (Exception er)
			{
				er.printStackTrace();
			}
		}
		
	}
	
	protected void loadImage(File f)
	{
		if (f != null)
		{
			try
			{
				// Reading happens before queuing, so an unreadable file is only printed and no run
				// is queued.
				PixelLoader image = new PixelLoader(f);

				// A second selection while one run is going waits for it to finish.
				segmenting.execute(new Runnable()
				{
					public void run()
					{
						imagePanel.setImage(image);
						segment();
						imagePanel.repaint();
					}
				});

			} catch (Exception err)
			{
				err.printStackTrace();
			}
		}
	}
	
	int n = 0;
	PipelineSegmenter s = new PipelineSegmenter();
	protected void segment()
	{
		if (segmenter == null) return;
		
		BufferedImage bufferedImage = imagePanel.getImage();
		
		Graphics2D g = null;
		// The overlay is reallocated only when missing or sized differently and then starts
		// transparent. Otherwise it is filled black so skeletons from the previous image are
		// cleared.
		if (overlay == null || overlay.getWidth() != bufferedImage.getWidth() || overlay.getHeight() != bufferedImage.getHeight())
		{
			overlay = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
			g = (Graphics2D)overlay.getGraphics();
		}
		if (g == null)
		{
			g = (Graphics2D)overlay.getGraphics();
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
		}
		
		// segment out the pipelines
		
		long start = System.currentTimeMillis();
		
		PixelLoader pl = new PixelLoader(bufferedImage);
		int[][] results = new int[bufferedImage.getWidth()][bufferedImage.getHeight()];
		for (int y = 1; y < bufferedImage.getHeight() - 1; y++)
		{
			for (int x = 1; x < bufferedImage.getWidth() - 1; x++)
			{
				// Keeps pixels the segmenter labels 2 with grey value 220 or more. The outer
				// one-pixel frame is never tested and stays 0.
				if (segmenter.segment(pl, x, y) == 2 && pl.getGreyValue(x, y) >= 220) results[x][y] = 1;
			}
		}

		// group the results into segmentedshapes
		Vector<SegmentedShape> shapes = new Grouper().getShapes(results);
		for (int i = 0; i < shapes.size(); i++)
		{
			SegmentedShape shape = shapes.elementAt(i);
			// Every shape except those with originalValue 0 is thinned. Each remaining pixel of
			// its bounding array turns white on the overlay, which is what onNewWindow later
			// collects.
			if (shape.originalValue != 0)
			{
				// skeletonise
				ExtraShapeData esd = new ExtraShapeData(shape);
				esd.skeletonise();
				
				for (int y = 0; y < esd.boundingHeight; y++)
					for (int x = 0; x < esd.boundingWidth; x++)
					{
						ShapePixel p = esd.array[x][y];
						if (p != null)
						{
							overlay.setRGB(p.x, p.y, Color.WHITE.getRGB());
						}
					}
			}
		}
		
		// The overlay replaces the source image in the panel, and the label shows elapsed
		// milliseconds for the segmentation alone.
		this.imagePanel.setImage(overlay);
		long end = System.currentTimeMillis();
		progress.setText("Time: " + (end - start));
	}
	
	protected int bad = 0;
	/**
	 * Steps a full-width window 5 rows high through the strip and draws one dot per step between
	 * start and end. A strip 30 rows high gives maxHeight 25, so 25 steps; with swap set, the
	 * window tops run from 24 down to 0.
	 */
	public void evaluatePipeline(Graphics g, Pixel start, Pixel end, PixelLoader subImage, boolean swap)
	{
		PipelineClassifier pipelineClassifier = new PipelineClassifier();
		DistanceClassifier classifier = new DistanceClassifier();
		
		try
		{
			int windowWidth = subImage.getWidth();
			int windowHeight = 5;
			int dx = end.x - start.x;
			int dy = end.y - start.y;
			
			int maxHeight = subImage.getHeight() - windowHeight;
			for (int y = 0; y < maxHeight; y++)
			{
				// walk the strip from the other end when swapped
				Window window;
				if (swap) window = new Window(windowWidth, windowHeight, 0, maxHeight - y - 1, null);
				else window = new Window(windowWidth, windowHeight, 0, y, null);
				
				double[] features = WindowFeatures.getFeatures(subImage, window);

				int classID = classify(features);

				// Only every fifth step (y = 0, 5, 10 and so on) can add to bad when classify
				// rejects.
				if (classID == -1 && y % 5 == 0)
				{
					bad++;
				}
				double mean = -17.83;
				double maxDist = 71.17;
				double dist = Math.abs( eval(features) - mean );
				
				// Distance from the mean maps to red, with green as the remainder: dist 71.17 or
				// more clamps to pure red, which keeps Color within 0 to 255, and dist 0 is pure
				// green.
				int red = (int)((dist / maxDist) * 255);
				if (red > 255) red = 255;
				int green = 255 - red;
				
				g.setColor(new Color(red, green, 0));
				
				// draw the dot
				double py = (double)y / subImage.getHeight();
				
				// The dot position follows y/height along start to end, regardless of swap.
				int nx = start.x + (int)(dx * py);
				int ny = start.y + (int)(dy * py);
					
				g.drawOval(nx - 2, ny - 2, 4, 4);
				
			}
							
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads feature indices 3, 16, 18, 25 and 26, so at least 27 features are required. A zero at
	 * index 26 turns the quotient into 0 instead of dividing.
	 */
	public double eval(double[] feature)
	{
		double node8 = feature[3] * 0.45445273909203254;
		double node6 = feature[16] * node8;
		double node5 = node6 / -0.6493517511388426;
		double node3 = 0d + node5;
		double node2 = (feature[26] != 0) ? (node3 / feature[26]) : 0d;
		double node1 = node2 - feature[18];
		return (node1 + feature[25]) / 2d; 
	}
	
	final int correctClassID = 1;
	final double threshold = 10f;
	final double mean = -17.834495544433594;
	
	/**
	 * Returns 1 when eval is closer than 10 to mean and -1 otherwise: an eval of -20 gives 2.17
	 * and class 1.
	 */
	public int classify(double[] feature)
	{
		double dist = Math.abs( eval(feature) - mean );
		if (dist < threshold) return correctClassID;
		else return -1;
	}
	
	/**
	 * Uses windows 10 rows high and PipelineClassifier labels. Only a non-zero class draws a green
	 * dot, while class 0 just sets red.
	 */
	public void evaluatePipeline2(Graphics g, Pixel start, Pixel end, PixelLoader subImage)
	{
		PipelineClassifier classifier = new PipelineClassifier();

		try
		{
			int windowWidth = subImage.getWidth();
			int windowHeight = 10;
			int dx = end.x - start.x;
			int dy = end.y - start.y;
			
			for (int y = 0; y < subImage.getHeight() - windowHeight; y++)
			{
				Window window = new Window(windowWidth, windowHeight, 0, y, null);
		
				int classID = classifier.classify(subImage, window);
				
				// draw the dot
				double py = (double)y / subImage.getHeight();
				
				int nx = start.x + (int)(dx * py);
				int ny = start.y + (int)(dy * py);

				if (classID == 0) g.setColor(Color.RED);
				else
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
