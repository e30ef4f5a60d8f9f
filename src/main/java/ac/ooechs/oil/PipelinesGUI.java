/*
 * Desktop viewer that finds pipelines in the image chosen in a file tree and shows the results as
 * an overlay. A selection is queued on a single worker thread, which puts the image in the panel
 * and calls segment. segment labels every interior pixel, groups the labels into shapes and
 * filters them. It then skeletonises pipeline shapes into the overlay and the Hough transform, and
 * evaluates each found line strip by strip. The overlay is reused between runs and replaces the
 * panel's image, so later saves write the overlay. The toolbar either runs this over every file in
 * the tree as numbered movie frames or saves the current panel image.
 */
package ac.ooechs.oil;

import ac.essex.ooechs.imaging.commons.Pixel;
import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.edge.hough.HoughLine;
import ac.essex.ooechs.imaging.commons.edge.hough.HoughLine2;
import ac.essex.ooechs.imaging.commons.edge.hough.HoughTransform;
import ac.essex.ooechs.imaging.commons.segmentation.Segmenter;
import ac.essex.ooechs.imaging.commons.subpixel.LineExtractor;
import ac.essex.ooechs.imaging.commons.util.ImageFilenameFilter;
import ac.essex.ooechs.imaging.commons.util.LineEquation;
import ac.essex.ooechs.imaging.commons.util.panels.FileTree;
import ac.essex.ooechs.imaging.commons.util.panels.ImagePanel;
import ac.essex.ooechs.imaging.commons.window.data.Window;
import ac.essex.ooechs.imaging.commons.window.util.WindowFeatures;
import ac.essex.ooechs.imaging.gp.problems.classification.distance.DistanceClassifier;
import ac.essex.ooechs.imaging.shapes.ExtraShapeData;
import ac.essex.ooechs.imaging.shapes.Grouper;
import ac.essex.ooechs.imaging.shapes.SegmentedShape;
import ac.essex.ooechs.imaging.shapes.ShapePixel;
import ac.ooechs.oil.pipeclassification.PipelineClassifier;
import ac.ooechs.oil.segmentation.PipelineImageSegmenter;
import ac.ooechs.oil.segmentation.PipelineSegmenter;
import ac.ooechs.oil.util.DataTypes;
import ac.ooechs.oil.util.PipelineColours;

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

public class PipelinesGUI extends JFrame implements ActionListener {
	
	protected ImagePanel imagePanel; 
	
	protected JButton play, save;
	
	protected Segmenter segmenter;
	
	protected JLabel progress;
		
	/**
	 * ARGB result image, kept between segmentations while the image size stays the same.
	 */
	protected BufferedImage overlay;
	
	protected FileTree fileTree; 
	
	/**
	 * Set by main; the movie action resolves the tree's child names against it.
	 */
	static protected File directory;

	// Segments one selected image at a time, in the order they were selected.
	protected ExecutorService segmenting = Executors.newSingleThreadExecutor();

	/**
	 * Starts from a fixed data folder; if it is missing, asks the user for a file or folder, takes
	 * the parent when a file is chosen, and exits if the dialog is cancelled.
	 */
	public static void main (String args[]) {
		String file = "/home/user/Desktop/Documents/Papers/Pipelines/data";
		directory = new File(file);
		
		// didn't initially find it. Try choose file dialog.
		if (!directory.exists()) {
			JFileChooser c = new JFileChooser();
			if (c.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				directory = c.getSelectedFile();
				if (!directory.isDirectory()) {
					directory = directory.getParentFile();
				}
			} else {
				System.exit(0);
			}
		}
		
		new PipelinesGUI(directory, new PipelineImageSegmenter());				
	}
	
	/**
	 * Lays out the file tree on the left and the toolbar, scrollable image panel and timing label
	 * on the right; picking a file in the tree calls loadImage.
	 */
	public PipelinesGUI(File file, Segmenter segmenter) {
		super("Oil Pipelines Solution version 0.22");		
		
		try {
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
		    System.err.println("Unable to load native look and feel");
		}
		
		this.segmenter = segmenter; 
		
		imagePanel = new ImagePanel();
		
		fileTree = new FileTree(file, new ImageFilenameFilter()) {

			public void onSelectFile(File selected) {
				PipelinesGUI.this.loadImage(selected);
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
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scrollPane, main);
		getContentPane().add(splitPane, BorderLayout.CENTER);
		
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setExtendedState(MAXIMIZED_BOTH);
		setSize(900, 668);
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	
	/**
	 * The movie action runs every child of the tree in turn on the calling thread; one try wraps
	 * the whole loop, so the first exception stops all remaining frames.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == play) {
			try {
				File movieDir = new File("/home/user/Desktop/movieframes");
				movieDir.mkdir(); 
				
				String[] children = fileTree.getChildren();

				for (int i=0; i<children.length; ++i) {
					String child = children[i];
				
					System.out.println(child);
					
					PixelLoader image = new PixelLoader(new File(directory, child));
					// segment reads its input from the panel, so the image must be set first.
					imagePanel.setImage(image);
					
					segment(); 
					imagePanel.repaint();
					
					String name;
					// Pads the index to four digits: 7 gives "0007", 42 gives "0042", and 1234 is
					// used as is.
					if (i < 10) {
						name = "000" + i;
					} else if (i < 100) {
						name = "00" + i;
					} else if (i < 1000) {
						name = "0" + i;
					} else {
						name = String.valueOf(i);
					}
					
					System.out.println(name);
					
					File outputFile = new File(movieDir, "frame" + name + ".bmp"); 
						
					// segment has replaced the panel image with the overlay, so the overlay is
					// what is saved, not the source image.
					new PixelLoader(imagePanel.getImage()).saveAs(outputFile); 
					
				}			
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		if (e.getSource() == save) {
			try {
				File pipesFile = new File("/home/user/Desktop/pipes.png"); 
				new PixelLoader(imagePanel.getImage()).saveAs(pipesFile);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	protected void loadImage(File file) {
		if (file != null) {
			try {
				// The file is read on the calling thread, so a failed read is reported here and
				// nothing is queued.
				PixelLoader image = new PixelLoader(file);
				
				// Segmentation runs off the event thread, after any earlier selection's; the panel
				// shows the raw image while it runs.
				segmenting.execute(new Runnable() {
					public void run() {
						imagePanel.setImage(image);
						segment(); 
						imagePanel.repaint();
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Counts lines that were evaluated without an exception, summed over every segmentation since
	 * start-up.
	 */
	int segmentCount = 0; 
	PipelineSegmenter pipelineSegmenter = new PipelineSegmenter();
	
	/**
	 * Does nothing without a segmenter. The overlay is prepared and the source pixels are kept in
	 * pl before the overlay is installed in the panel at the end.
	 */
	protected void segment() {
		if (segmenter == null) {
			return;
		}
			
		BufferedImage image = imagePanel.getImage();
			
		Graphics2D g = null;
		
		// A size change allocates a new overlay, which starts fully transparent. Otherwise the old
		// overlay is cleared to black, for example a second 640x480 image after a first one.
		if (overlay == null ||
				overlay.getWidth() != image.getWidth() || 
				overlay.getHeight() != image.getHeight()) {
			overlay = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
			g = (Graphics2D)overlay.getGraphics();
		}
		
		if (g == null) {
			g = (Graphics2D)overlay.getGraphics();
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
		}
		
		long start = System.currentTimeMillis();
		
		PixelLoader pl = new PixelLoader(image);
		
		int[][] results = new int[image.getWidth()][image.getHeight()];
		
		// Starts and stops one pixel in from each edge, so border entries of results stay 0.
		for (int y=1; y<image.getHeight()-1; y++) {
			for (int x=1; x<image.getWidth()-1; x++) {
				results[x][y] = segmenter.segment(pl, x, y);
			}
		}
		
		Vector<SegmentedShape> shapes = new Grouper().getShapes(results);
		
		HoughTransform hough = new HoughTransform(image.getWidth(), image.getHeight());
		
		for (int i=0; i<shapes.size(); i++) {
			SegmentedShape shape = shapes.elementAt(i);
			
			// Bare land shapes and anything under 100 pixels are ignored. Water shapes need at
			// least 1000 pixels.
			if (shape.originalValue == DataTypes.BARE_LAND) {
				continue;
			}
			
			if (shape.getMass() < 100) {
				continue;
			}
			
			if (shape.originalValue == DataTypes.WATER && shape.getMass() < 1000) {
				continue;
			}
			
			// Only pipeline shapes are skeletonised, painted and voted into the Hough transform.
			if (shape.originalValue == DataTypes.PIPELINE) {
				ExtraShapeData esd = new ExtraShapeData(shape);		
				esd.skeletonise();
				
				// The skeleton array spans the shape's bounding box, and null cells are not part
				// of the skeleton. Each pixel carries image coordinates, so it is written straight
				// into the overlay and the Hough votes.
				for (int y=0; y<esd.boundingHeight; y++) {
					for (int x=0; x<esd.boundingWidth; x++) {
						ShapePixel shapePixel = esd.array[x][y];
						if (shapePixel != null) {
							overlay.setRGB(shapePixel.x, shapePixel.y, PipelineColours.getSegmenterColor(shape.originalValue));		
							hough.addPoint(shapePixel.x, shapePixel.y);
						}
					}
				}
			} else {
				for (int j=0; j<shape.pixels.size(); j++) {
					ShapePixel pixel = shape.pixels.elementAt(j);
				}
			}
		}
		
		// evaluate each detected line as a pipeline
		Vector<HoughLine> lines = hough.getLines(45);		
		for (int j=0; j<lines.size(); j++) {
			HoughLine houghLine = lines.elementAt(j);
			HoughLine2 line = new HoughLine2(houghLine);
			// Every detected line is drawn on the overlay, valid or not.
			line.draw(overlay, overlay, 0.5);
			
			if (line.isValid()) {					
				// The strip is cut from the original pixels in pl, not from the overlay.
				PixelLoader subImage = LineExtractor.extract(pl, 50, line.getStart(), line.getEnd());
				int maxY = Math.max(line.getStart().y, line.getEnd().y);
					
				try {
					LineEquation l = new LineEquation(line.getStart().x, line.getStart().y, line.getEnd().x, line.getEnd().y);
					// A slope that is zero or negative passes true, so evaluatePipeline walks the
					// strip's windows in reverse. An exception here skips the line without
					// counting it.
					boolean swap = l.getM() > 0;
					evaluatePipeline(g, line.getStart(), line.getEnd(), subImage, !swap);
					segmentCount++;					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}			
			
		// display segmented data
		imagePanel.setImage(overlay);
			
		long end = System.currentTimeMillis();
		
		// Elapsed time in milliseconds for the whole segmentation.
		progress.setText("Time: " + (end-start));
	}
	
	int bad = 0;
	
	/**
	 * Slides a window 5 rows high down the strip and computes features for each position. Each
	 * position is rated by eval and marked with a coloured circle on g, which draws into the
	 * overlay, at the matching point along start to end.
	 */
	public void evaluatePipeline(Graphics g, Pixel start, Pixel end, PixelLoader subImage, boolean swap) {
		PipelineClassifier classifier = new PipelineClassifier();
		
		DistanceClassifier dc = new DistanceClassifier(); 
		try {
			int windowWidth = subImage.getWidth();
			int windowHeight = 5; 			
			
			int dx = end.x - start.x;
			int dy = end.y - start.y;
			
			// go through the y plane of the pipeline 
			int maxHeight = subImage.getHeight() - windowHeight;
			// For a strip 100 rows high, maxHeight is 95 and y runs from 0 to 94. When swap is
			// set, the window top runs from 94 down to 0 instead.
			for (int y=0; y<maxHeight; y ++) {
				Window window;
				
				if (swap) {
					window = new Window(windowWidth, windowHeight, 0, maxHeight-y-1, null);
				} else {
					window = new Window(windowWidth, windowHeight, 0, y, null);
				}
				
				double[] features = WindowFeatures.getFeatures(subImage, window); 
				
		        int classID = classify(features);
		        
		        // Only every fifth row position adds to bad when it is rejected.
		        if (classID == -1 && y%5 == 0) {
		        	bad++;
		        }
		        
		        // colour from green to red by distance of the evaluated value from the mean
		        final double mean = -17.83;
		        final double maxDist = 71.17;
		        double dist = Math.abs(eval(features) - mean);
		        // For example, an eval of 17.76 is 35.59 from the mean, giving red 127 and green
		        // 128. Any distance of 71.17 or more is clamped to pure red.
		        int red = (int)((dist / maxDist) * 255);
		        if (red > 255) {
		        	red = 255;
		        }
		        int green = 255 - red; 
		        
		        g.setColor(new Color(red, green, 0));
		        // The circle's place comes from y, not the window top. With a 100-row strip, y 50
		        // is drawn halfway from start to end.
		        double py = (double)y/subImage.getHeight();
		        int nx = start.x + (int)(dx * py);
		        int ny = start.y + (int)(dy * py);
		        g.drawOval(nx-2, ny-2, 4, 4);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fixed arithmetic over features 3, 16, 18, 25 and 26; a zero feature[26] makes that term 0
	 * instead of dividing. For example, features 3, 16 and 26 at 1 and features 18 and 25 at 0
	 * give about -0.6999 before the final halving, so it returns about -0.35.
	 */
	public double eval(double[] feature) {
	        double node8 = feature[3] * 0.45445273909203254;
	        double node6 = feature[16] * node8;
	        double node5 = node6 / -0.6493517511388426;
	        double node3 = 0 + node5;
	        double node2 = (feature[26] != 0.0) ? (node3 / feature[26]) : 0;
	        double node1 = node2 - feature[18];
	        return (node1 + feature[25]) / 2;
	}
	
	final int correctClassID = 1;
	final double threshold = 10.0d;
	final double mean = -17.834495544433594;
	          
	/**
	 * Returns 1 when eval is within 10 of the mean, otherwise -1. For example, -10 is 7.83 away
	 * and gives 1, while -30 is 12.17 away and gives -1.
	 */
	public int classify(double[] feature) {
	        if (Math.abs(eval(feature) - mean) < threshold) {
	            return correctClassID;
	        } else {
	            return -1;
	        }
	}


	/**
	 * Uses 10-row windows and PipelineClassifier; only windows not classed 0 get a green circle,
	 * and class 0 only sets the colour.
	 */
	public void evaluatePipeline2(Graphics g, Pixel start, Pixel end, PixelLoader subImage) {
		PipelineClassifier classifier = new PipelineClassifier();
		
		try {
			int windowWidth = subImage.getWidth();
			int windowHeight = 10; 			
			
			int dx = end.x - start.x;
			int dy = end.y - start.y;
			
			// go through the y plane of the pipeline 
			for (int y=0; y<subImage.getHeight()-windowHeight; y++) {
				Window window = new Window(windowWidth, windowHeight, 0, y, null);
				
				int classID = classifier.classify(subImage, window);
				
				double py = (double)y/subImage.getHeight();
				int nx = start.x + (int)(dx * py);
				int ny = start.y + (int)(dy * py);
								
				if (classID == 0) {
					g.setColor(Color.RED);
				} else {
					g.setColor(Color.GREEN);
					g.drawOval(nx-2, ny-2, 4, 4);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
