/*
 * Lets a user browse images in a directory tree and turns each selected image into an overlay of
 * line candidates. Choosing a file queues it on a single-thread executor. There, segment keeps
 * bright pixels of segmenter class 2, groups and skeletonises them into white pixels, then runs a
 * Hough transform on each 50-pixel tile and draws the lines it finds. The overlay field is reused
 * across calls and replaces the image shown in the panel. Moving the panel's window runs its own
 * Hough pass on that region, and the remaining methods score strips along a segment with a fixed
 * formula or a PipelineClassifier.
 */
package ac.ooechs.oil;

import ac.essex.ooechs.imaging.commons.Pixel;
import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.edge.hough.HoughLine;
import ac.essex.ooechs.imaging.commons.edge.hough.HoughLine2;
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

/**
 * Browses pipeline images, segments them and looks for lines with a
 * Hough transform applied to local windows of the image.
 */
public class PipelinesGUI_AutomaticLocalHough extends JFrame implements ActionListener {
  protected ImagePanelWindow imagePanel;
  protected JButton play, save;


  protected Segmenter segmenter;
  protected JLabel progress;
  protected BufferedImage overlay;
  protected FileTree fileTree;
  protected static File directory;
  // Segments one selected image at a time, in the order they were selected.
  protected ExecutorService segmenting = Executors.newSingleThreadExecutor();

  /**
   * Uses the default data directory if it exists; otherwise asks for one, takes the parent of a
   * chosen plain file, and exits if the dialog is cancelled.
   */
  public static void main(String args[]) {

    String file = "/home/user/Desktop/Documents/Papers/Pipelines/data";

    directory = new File(file);
    if (!directory.exists()) {
      JFileChooser c = new JFileChooser();
      if (c.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
        directory = c.getSelectedFile();
        if (!directory.isDirectory())
          directory = directory.getParentFile();
      } else {
        System.exit(0);
      }
    }

    new PipelinesGUI_AutomaticLocalHough(directory, new NewEdgeSegmenter());

  }

  public PipelinesGUI_AutomaticLocalHough(File file, Segmenter segmenter) {
    super("Oil Pipelines Solution version 0.22");
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception ex) {
      System.err.println("Unable to load native look and feel");
    }
    this.segmenter = segmenter;

    // Each new window scans only that region of the panel's current image and stores the detected
    // lines in the panel's lines field.
    imagePanel = new ImagePanelWindow(true) {
      public void onNewWindow(int mouseX, int mouseY) {
        BufferedImage overlay = getImage();
        if (overlay != null) {

          // The accumulator spans the whole image, so points are added in image coordinates, not
          // window-relative ones.
          HoughTransform hough = new HoughTransform(overlay.getWidth(), overlay.getHeight());
          hough.setNeighbourhoodSize(2);
          int points = 0;
          for (int dy=0; dy<window.height; dy++) {
            for (int dx=0; dx<window.width; dx++) {
              int x = window.left+dx;
              int y = window.top+dy;
              // Windows can reach past the right or bottom edge, so those pixels are skipped; only
              // fully opaque white pixels count as votes.
              if (x < overlay.getWidth() && y < overlay.getHeight() && overlay.getRGB(x,y) == Color.WHITE.getRGB()) {
                hough.addPoint(x,y);
                points++;
              }
            }
          }
          // The vote threshold scales with window height, e.g. a 50-pixel window needs 33 votes.
          lines = hough.getLines((int)(window.height*0.66));

        }
      }
    };
    fileTree = new FileTree(file, new ImageFilenameFilter()) {
      public void onSelectFile(File f) {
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
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scrollPane, main);
    getContentPane().add(splitPane, BorderLayout.CENTER);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    setExtendedState(MAXIMIZED_BOTH);
    setSize(900, 668);
    setLocationRelativeTo(null);
    setVisible(true);
  }


  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == play) {
      try {
        File movieDir = new File("/home/user/Desktop/movieframes");
        movieDir.mkdir();
        // Each child name is resolved against the static directory chosen in main.
        String[] children = fileTree.getChildren();
        for(int i=0; i<children.length; i++)
        {
          String child = children[i];
          System.out.println(child);
          PixelLoader image = new PixelLoader(new File(directory, child));
          imagePanel.setImage(image);
          // Segmentation runs synchronously here rather than through the executor, so each frame
          // is finished before it is saved.
          segment();
          imagePanel.repaint();

          // zero-padded frame number
          String name;
          // Pads the index to four digits, e.g. 7 becomes 0007 and 42 becomes 0042; indexes of
          // 1000 and above are left unpadded.
          if (i<10) name = "000" + i;
          else if (i<100) name = "00" + i;
          else if (i<1000) name = "0" + i;
          else name = String.valueOf(i);


          System.out.println(name);
          // After segment the panel image is the overlay, so the frames hold overlays rather than
          // the source images.
          new PixelLoader(imagePanel.getImage()).saveAs(new File(movieDir, "frame" + name + ".bmp"));
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    if (e.getSource() == save){
      try {
        File f = new File("/home/user/Desktop/pipes.png");
        new PixelLoader(imagePanel.getImage()).saveAs(f);

      } catch (Exception er) {er.printStackTrace();}
    }


  }


  /**
   * A null file is ignored; if the image cannot be loaded the error is printed and nothing is
   * queued.
   */
  protected void loadImage(File f) {
    if (f != null) {
      try {

        PixelLoader image = new PixelLoader(f);

        // Segmentation runs off the event thread, after any earlier selection's, so the file tree
        // callback returns at once; the panel is repainted when it finishes.
        segmenting.execute(new Runnable() {
          public void run() {
            imagePanel.setImage(image);
            segment();
            imagePanel.repaint();
          }
        });
      } catch (Exception err) {
        err.printStackTrace();
      }
    }
  }

  int n=0;
  PipelineSegmenter s = new PipelineSegmenter();
  /**
   * Reads the panel's current image, so setImage must come first; it ends by swapping the overlay
   * in as the panel image.
   */
  protected void segment() {
    if (segmenter == null) return;

    BufferedImage bufferedImage = imagePanel.getImage();

    Graphics2D g = null;
    // A new overlay is made only when the size changes; a new ARGB image starts all zero, so only
    // the reused overlay needs the black fill.
    if (overlay == null || overlay.getWidth() != bufferedImage.getWidth() || overlay.getHeight() != bufferedImage.getHeight())
    {
      overlay = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
      g = (Graphics2D)overlay.getGraphics();
    }

    // reusing the old overlay: clear it first
    if (g == null) {
      g = (Graphics2D)overlay.getGraphics();
      g.setColor(Color.BLACK);
      g.fillRect(0,0,bufferedImage.getWidth(), bufferedImage.getHeight());
    }

    long start = System.currentTimeMillis();

    PixelLoader pl = new PixelLoader(bufferedImage);

    // The loops skip the outer one-pixel border, so border cells always stay 0.
    int[][] results = new int[bufferedImage.getWidth()][bufferedImage.getHeight()];

    for (int y=1; y<bufferedImage.getHeight()-1; y++) {
      for (int x=1; x<bufferedImage.getWidth()-1; x++) {
        // A pixel is marked only if the segmenter puts it in class 2 and its grey value is at
        // least 220.
        if (segmenter.segment(pl, x, y) == 2 && pl.getGreyValue(x,y) >= 220) {
          results[x][y] = 1;
        }
      }
    }

    HoughTransform hough = new HoughTransform(bufferedImage.getWidth(), bufferedImage.getHeight());

    Vector<SegmentedShape> shapes = new Grouper().getShapes(results);
    for(int i=0; i<shapes.size(); i++)
    {
      SegmentedShape shape = shapes.elementAt(i);
      // results holds only 0 and 1, and shapes whose originalValue is 0 are skipped.
      if (shape.originalValue != 0) {

          ExtraShapeData esd = new ExtraShapeData(shape);
          esd.skeletonise();

          for (int y=0; y<esd.boundingHeight; y++) {
            for(int x=0; x<esd.boundingWidth; x++) {
              ShapePixel p = esd.array[x][y];
              if (p != null) {
                // Skeleton pixels carry image coordinates, so they are written straight into the
                // overlay.
                overlay.setRGB(p.x,p.y,Color.WHITE.getRGB());
              }
            }
          }
      }
    }



    // run the Hough transform on each window of the overlay in turn
    int windowSize = 50;

    // Tiles start at 1 and step by 50; for a width of 120, the left edges are 1, 51 and 101, and
    // the last tile is clipped by the bounds check.
    for (int top=1; top<bufferedImage.getHeight()-1; top += windowSize) {
      for (int left=1; left<bufferedImage.getWidth()-1; left += windowSize) {
        System.out.println("Hough: " + left + ", " + top);

        for (int dy=0; dy<windowSize; dy++) {
          for (int dx=0; dx<windowSize; dx++) {
            int x = left+dx;
            int y = top+dy;
            if (x < overlay.getWidth() && y < overlay.getHeight() && overlay.getRGB(x,y) == Color.WHITE.getRGB())
            {
              hough.addPoint(x,y);
            }
          }
        }
        // 50 times 0.66 truncates to a 33-vote threshold per tile.
        Vector<HoughLine> lines = hough.getLines((int)(windowSize*0.66));

        for (int j=0; j<lines.size(); j++)
        {
          HoughLine houghLine = lines.elementAt(j);
          HoughLine2 line = new HoughLine2(houghLine);
          line.draw(overlay, overlay, 0.75);
          if (!line.isValid()) {
          }
        }
        // One accumulator is shared by all tiles, so it is cleared here; otherwise votes from
        // earlier tiles would add to later ones.
        hough.clearHoughArray();

        }

    }


    // Once this runs, the panel no longer shows the source image.
    this.imagePanel.setImage(overlay);

    long end = System.currentTimeMillis();

    // Elapsed time in milliseconds, counted from after the overlay was prepared.
    progress.setText("Time: " + (end-start));
  }


  protected int bad=0;
  /**
   * Slides a full-width, 5-row window down the sub-image one row at a time and draws a marker for
   * each position along the line from start to end.
   */
  public void evaluatePipeline(Graphics g, Pixel start, Pixel end, PixelLoader subImage, boolean swap) {
    PipelineClassifier pc = new PipelineClassifier();
    DistanceClassifier dc = new DistanceClassifier();
    try {
      int windowWidth = subImage.getWidth();
      int windowHeight = 5;
      int dx = end.x - start.x;
      int dy = end.y - start.y;
      int maxHeight = subImage.getHeight()-windowHeight;
      for(int y=0; y<maxHeight; y++) {
        Window window;
        // With swap the window starts at the bottom and moves upward, while the marker still moves
        // from start toward end.
        if (swap) window = new Window(windowWidth, windowHeight, 0, maxHeight-y-1, null);
        else window = new Window(windowWidth, windowHeight, 0, y, null);
        double[] features = WindowFeatures.getFeatures(subImage, window);
        // Only every fifth row position can add to bad, and only when classify rejects it.
        if (classify(features)==-1 && y%5==0) {
          bad++;
        }

        // colour from green to red by distance from the mean output
        double mean = -17.83;
        double maxDist = 71.17;
        double dist = Math.abs(eval(features)-mean);
        // Distance from the mean maps onto a green-to-red scale capped at 255, e.g. an output of
        // 17.755 is 35.585 away, giving a value of about 127.
        int val = (int)(dist / maxDist * 255.0);
        if(val > 255) val = 255;
        g.setColor(new Color(val,255-val,0));
        // The marker sits at the fraction y/height along the segment, e.g. row 50 of a 100-row
        // sub-image lands halfway.
        double percentage = (double)y/subImage.getHeight();
        int nx = start.x+(int)(dx*percentage);
        int ny = start.y+(int)(dy*percentage);
        g.drawOval(nx-2, ny-2, 4, 4);
      }
    } catch (Exception e) {e.printStackTrace();}
  }

  /**
   * A fixed expression over features 3, 16, 18, 25 and 26. With features 3, 16 and 26 set to 1 and
   * features 18 and 25 set to 0, node5 is about -0.700 and the result is about -0.350.
   */
  public double eval(double[] feature) {

    double node8 = feature[3]*0.45445273909203254;
    double node6 = feature[16]*node8;
    double node5 = node6/(-0.6493517511388426);
    double node3 = 0.0+node5;
    // A zero feature[26] yields 0 instead of dividing by zero. The features array needs at least 27
    // entries.
    double node2 = (feature[26]!=0.0)?node3/feature[26]:0.0;
    double node1 = node2-feature[18];
    return (node1+feature[25])/2.0;
  }

  final int correctClassID = 1;
  final double threshold = 10.0;
  final double mean = -17.834495544433594;

  /**
   * Accepts when the output lies strictly within 10 of the mean, e.g. -10 gives class 1 and -5
   * gives -1.
   */
  public int classify(double[] features) {
    if (Math.abs(eval(features)-mean) < threshold)
      return correctClassID;
    return -1;
  }


  /**
   * Like evaluatePipeline, but uses 10-row windows and PipelineClassifier; only windows whose
   * class is not 0 leave a green marker.
   */
  public void evaluatePipeline2(Graphics g, Pixel start, Pixel end, PixelLoader subImage) {
    PipelineClassifier classifier = new PipelineClassifier();
    try {
      int windowWidth = subImage.getWidth();
      int windowHeight = 10;
      int dx = end.x - start.x;
      int dy = end.y - start.y;
      for(int y=0; y<subImage.getHeight()-windowHeight; y++) {
        Window window = new Window(windowWidth, windowHeight, 0, y, null);
        int classID = classifier.classify(subImage, window);
        double percentage = (double)y/subImage.getHeight();
        int nx = start.x+(int)(dx*percentage);
        int ny = start.y+(int)(dy*percentage);
        if (classID == 0)
          g.setColor(Color.RED);
        else {
          g.setColor(Color.GREEN);
          g.drawOval(nx-2, ny-2, 4,4);
        }
      }
    } catch (Exception e) {e.printStackTrace();}

  }


}
