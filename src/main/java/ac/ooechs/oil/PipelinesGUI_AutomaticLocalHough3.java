/*
 * Shows a directory of images in a Swing window, finds candidate pipeline pixels in the selected
 * image and draws the result over it. Picking a file in the tree queues a job on a single-thread
 * executor: the job sets the image, runs segment and repaints. The movie button instead calls
 * segment directly for every name the tree returns and saves each frame. segment thresholds the
 * segmenter's output, groups the pixels into shapes and skeletonises the large ones, then
 * estimates a local orientation at each skeleton pixel with getLine and clears pixels whose pixel
 * strip along that orientation the classifier rejects. The finished map is stored in results,
 * which the panel's hover handler reads through getLine.
 */
package ac.ooechs.oil;

import ac.essex.ooechs.imaging.commons.Pixel;
import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.edge.hough.local.LocalHoughTransform;
import ac.essex.ooechs.imaging.commons.fast.IntegralImage;
import ac.essex.ooechs.imaging.commons.segmentation.Segmenter;
import ac.essex.ooechs.imaging.commons.subpixel.LineExtractor;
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
import ac.ooechs.oil.util.MedianFilter;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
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

public class PipelinesGUI_AutomaticLocalHough3 extends JFrame implements ActionListener {
    protected ImagePanelWindow imagePanel;

    protected JButton play;
    protected JButton save;

    protected NewPipelineClassifier classifier = new NewPipelineClassifier();

    protected Segmenter segmenter;

    protected JLabel progress;

    protected BufferedImage newImage;

    protected FileTree fileTree;

    /**
     * Set only by main; the movie loop resolves the tree's child names against it, so it must hold
     * the tree's directory before play is pressed.
     */
    protected static File directory;

    // Segments one selected image at a time, in the order they were selected.
    protected ExecutorService segmenting = Executors.newSingleThreadExecutor();

    /**
     * Binary map indexed [x][y], where 1 marks an accepted skeleton pixel; it is null before the
     * first run and while segment is working.
     */
    protected int[][] results;

    /**
     * Half-length in pixels of the segment drawn through a pixel along its estimated orientation;
     * together with houghSize it sets the margin every scan keeps from the image edges.
     */
    int length = 15;

    /**
     * Counts weak orientations over every call to segment; it is not reset between images.
     */
    int errors = 0;

    public static void main(String[] args) {
        // If this default directory is missing, the user picks a file or directory, a picked file
        // is replaced by its parent, and cancelling exits.
        String file = "/home/user/Desktop/Documents/Papers/Pipelines/data";

        directory = new File(file);

        if (!directory.exists()) {
            JFileChooser c = new JFileChooser();
            if (c.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                directory = c.getSelectedFile();
                if (!directory.isDirectory()) {
                    directory = directory.getParentFile();
                }
            } else System.exit(0);
        }

        new PipelinesGUI_AutomaticLocalHough3(directory, new NewEdgeSegmenter());
    }

    public PipelinesGUI_AutomaticLocalHough3(File file, Segmenter segmenter) {
        super("Oil Pipelines Solution version 0.3");

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            System.err.println("Unable to load native look and feel");
        }

        this.segmenter = segmenter;


        imagePanel = new ImagePanelWindow(false) {
            @Override
            public void onNewWindow(int x, int y) {
                BufferedImage overlay = getImage();

                // Only the pixels that segment scans, so getLine and the saved patch stay inside
                // the image; there is no map while an image is being segmented.
                int margin = length + houghSize;
                if (overlay != null && results != null && x >= margin && y >= margin
                        && x < results.length - margin && y < results[0].length - margin && results[x][y] == 1) {
                    // Orientation of the skeleton around the hovered pixel, taken from the
                    // finished map.
                    LocalHoughTransform h = getLine(results, x, y);

                    double angle = h.getAngle();

                    // Casting truncates toward zero: an angle of 0 gives dx = 15 and dy = 0, so
                    // the segment runs from x+15 to x-15 on the same row.
                    int dy = (int) (length * Math.sin(angle));
                    int dx = (int) (length * Math.cos(angle));

                    // A strength below 0.1 is the same cut that segment counts as an error.
                    if (h.getStrength() < 0.1) return;
                    Pixel start = new Pixel(x + dx, y + dy);
                    Pixel end = new Pixel(x - dx, y - dy);

                    Graphics g = overlay.getGraphics();
                    g.setColor(Color.RED);

                    // Naughty lines get saved out:
                    if (Math.abs(angle + 0.78539) < 0.001) {
                        System.out.println("Naughty line: " + angle);
                        // The saved patch is the (2*houghSize+1)-square window, 21 by 21 pixels,
                        // centred on the pixel; the margin check keeps it inside the image.
                        PixelLoader subimage = new PixelLoader(overlay.getSubimage(x - houghSize, y - houghSize, houghSize * 2 + 1, houghSize * 2 + 1));
                        try {
                            subimage.saveAs("/home/user/Desktop/naughtyline.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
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
        // A width of 200 with a height of -1 sets only the tree's preferred width.
        scrollPane.setPreferredSize(new Dimension(200, -1));

        JPanel main = new JPanel(new BorderLayout());
        main.add(toolbar, BorderLayout.NORTH);
        main.add(new JScrollPane(imagePanel));
        progress = new JLabel();
        main.add(progress, BorderLayout.SOUTH);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
                scrollPane, main);

        getContentPane().add(splitPane, BorderLayout.CENTER);

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        setSize(900, 668);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Runs on the event thread, so the window stays unresponsive until the whole movie is written.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == play) {
            try {
                File movieDir = new File("/home/user/Desktop/movieframes");
                movieDir.mkdir();

                String[] children = fileTree.getChildren();

                for (int i = 0; i < children.length; i++) {
                    String child = children[i];
                    System.out.println(child);

                    // Each frame is segmented synchronously, so the image saved below already
                    // holds that frame's overlay.
                    PixelLoader image = new PixelLoader(new File(directory, child));

                    imagePanel.setImage(image);

                    segment();

                    imagePanel.repaint();

                    // Format the number from 'i' to it's string equivalent
                    String name;
                    // Pads to four digits so the frames sort in order: 7 gives "0007", 42 gives
                    // "0042" and 1234 stays "1234".
                    if (i < 10)
                        name = "000" + i;
                    else if (i < 100)
                        name = "00" + i;
                    else if (i < 1000)
                        name = "0" + i;
                    else
                        name = String.valueOf(i);

                    System.out.println(name);

                    // The panel now holds newImage, the source image with the skeleton drawn over
                    // it, because segment replaced the panel's image.
                    new PixelLoader(imagePanel.getImage()).saveAs(new File(movieDir, "frame" + name + ".png"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (e.getSource() == save) {
            try {
                File f = new File("/home/user/Desktop/pipes.png");
                // Each save overwrites the same file with whatever the panel currently shows.
                new PixelLoader(imagePanel.getImage()).saveAs(f);
            } catch (Exception er) {
                er.printStackTrace();
            }
        }
    }

    /**
     * A null file is ignored; the image is read on the calling thread, and if reading throws, the
     * exception is printed and no job is queued.
     */
    protected void loadImage(File f) {
        if (f == null) return;

        try {
            PixelLoader image = new PixelLoader(f);

            // Segmentation runs off the event thread, after any earlier selection's, so the window
            // stays responsive while a file is processed. The movie loop calls segment directly so
            // each frame is finished before it is saved.
            segmenting.execute(new Runnable() {
                @Override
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

    int n = 0;

    PipelineSegmenter s = new PipelineSegmenter();

    int counter = 0;

    /**
     * Expects the panel to hold an image. The pipeline runs in three stages: threshold and
     * skeletonise, estimate orientations, then classify the strip along each orientation. It ends
     * by handing the map to results and the overlay to the panel.
     */
    protected void segment() {
        if (segmenter == null) return;

        BufferedImage bufferedImage = imagePanel.getImage();

        Graphics2D g = null;

        // newImage is reused while the size matches and is recreated as ARGB only when the size
        // changes.
        if (newImage == null || newImage.getWidth() != bufferedImage.getWidth() || newImage.getHeight() != bufferedImage.getHeight()) {
            newImage = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
            g = (Graphics2D) newImage.getGraphics();
        }

        if (g == null) {
            g = (Graphics2D) newImage.getGraphics();
            g.setColor(Color.BLACK);
        }

        // Copying the source over newImage clears the previous run's white skeleton before new
        // pixels are painted.
        g.drawImage(bufferedImage, 0, 0, null);

        long start = System.currentTimeMillis();

        PixelLoader pl = new PixelLoader(bufferedImage);

        // The map is built here and handed to the hover only when it is complete.
        this.results = null;
        // The local map hides the field until the run is complete; the one-pixel border is left at
        // 0. A pixel is marked only if the segmenter returns 2 and its grey value is at least 220.
        int[][] results = new int[bufferedImage.getWidth()][bufferedImage.getHeight()];

        for (int y = 1; y < bufferedImage.getHeight() - 1; y++) {
            for (int x = 1; x < bufferedImage.getWidth() - 1; x++) {
                int value = segmenter.segment(pl, x, y);
                if (value == 2)
                    if (pl.getGreyValue(x, y) >= 220) {
                        results[x][y] = 1;
                    }
            }
        }

        Grouper grouper = new Grouper();

        Vector<SegmentedShape> shapes = grouper.getShapes(results);

        // The map is rebuilt to hold only the skeleton pixels of shapes with a mass above 50 and a
        // non-zero originalValue; a shape with a mass of exactly 50 is dropped.
        results = new int[bufferedImage.getWidth()][bufferedImage.getHeight()];

        for (int i = 0; i < shapes.size(); i++) {
            SegmentedShape shape = shapes.elementAt(i);
            if (shape.getMass() > 50 && shape.originalValue != 0) {
                ExtraShapeData esd = new ExtraShapeData(shape);
                esd.skeletonise();

                for (int y = 0; y < esd.boundingHeight; y++) {
                    for (int x = 0; x < esd.boundingWidth; x++) {
                        ShapePixel p = esd.array[x][y];
                        // Null cells in the bounding-box array are not part of the skeleton; p.x
                        // and p.y are image coordinates, so they index results and newImage
                        // directly.
                        if (p != null) {
                            results[p.x][p.y] = 1;
                            newImage.setRGB(p.x, p.y, Color.WHITE.getRGB());
                        }
                    }
                }
            }
        }


        // Inside the scanned band, -10 marks a cell with no skeleton pixel, and later loops skip
        // any angle below -5.
        double[][] angles = new double[bufferedImage.getWidth()][bufferedImage.getHeight()];

        // The margin is length + houghSize = 25, so on a 640-pixel-wide image x runs from 25 to
        // 614, and both getLine's ±10 window and the ±15 segment ends stay inside the image.
        for (int y = length + houghSize; y < bufferedImage.getHeight() - length - houghSize; y++) {
            for (int x = length + houghSize; x < bufferedImage.getWidth() - length - houghSize; x++) {
                angles[x][y] = -10;

                if (results[x][y] == 1) {
                    LocalHoughTransform h = getLine(results, x, y);

                    // The angle is kept even when the strength is weak, so weak pixels are still
                    // classified below; they are only added to errors.
                    angles[x][y] = h.getAngle();

                    if (h.getStrength() < 0.1) {
                        errors++;
                        continue;
                    }
                }
            }
        }

        MedianFilter f = new MedianFilter();

        for (int y = length + houghSize; y < bufferedImage.getHeight() - length - houghSize; y++) {
            for (int x = length + houghSize; x < bufferedImage.getWidth() - length - houghSize; x++) {

                double angle = angles[x][y];
                if (angle < -5) continue;

                // Feed neighbouring angles into the median filter
                int neighbourSize = 2;

                for (int dy = -neighbourSize; dy <= neighbourSize; dy++) {
                    for (int dx = -neighbourSize; dx < neighbourSize; dx++) {
                        if (angles[x + dx][y + dy] >= -5)
                            f.addData(angles[x + dx][y + dy]);
                    }
                }
                f.clear();

                // The segment ends are worked out the same way as in the hover handler.
                int dy = (int) (length * Math.sin(angle));
                int dx = (int) (length * Math.cos(angle));

                Pixel lineStart = new Pixel(x + dx, y + dy);
                Pixel end = new Pixel(x - dx, y - dy);

                // Takes the pixels along the segment between the two ends, with length*2 passed as
                // its size.
                PixelLoader subImage = LineExtractor.extract(pl, length * 2, lineStart, end);

                IntegralImage image = subImage.getIntegralImage();

                try {
                    // A pixel stays at 1 only if both eval and eval2 return 1. The loop is driven
                    // by angles, so clearing a pixel here does not change which later pixels are
                    // visited.
                    if (classifier.eval(image) == 1) {
                        if (classifier.eval2(image) == 1) {
                            // This is a pipe

                        } else {
                            // Rejected by the second classifier
                            results[x][y] = 0;
                        }
                    } else {
                        results[x][y] = 0;
                    }

                    String folder = (results[x][y] == 1) ? "foreground" : "background";

                    if (Math.random() < 0.1) {
                        counter++;
                    }
                } catch (Exception e) {
                    System.err.println(e.toString());
                }
            }
        }

        BufferedImage overlay = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics og = overlay.getGraphics();

        Composite oldcomp = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

        for (int y = length + houghSize; y < bufferedImage.getHeight() - length - houghSize; y++) {
            for (int x = length + houghSize; x < bufferedImage.getWidth() - length - houghSize; x++) {


                if (results[x][y] == 1) {
                    // Count neighbouring pixels:
                    int neighbours = 0;
                    int neighbourSize = 2;
                    for (int dy = -neighbourSize; dy <= neighbourSize; dy++) {
                        for (int dx = -neighbourSize; dx < neighbourSize; dx++) {
                            if (results[x + dx][y + dy] == 1)
                                neighbours++;
                        }
                    }
                }
            }
        }
        g.setComposite(oldcomp);

        // The map is published only when it is complete, so the hover handler sees either null or
        // a finished map.
        this.results = results;
        imagePanel.setImage(newImage);

        long end = System.currentTimeMillis();

        // Shows the elapsed milliseconds for the whole run.
        progress.setText("Time: " + (end - start));

        System.out.println("Errors: " + errors);
    }

    /**
     * Radius of the square window getLine reads: 10 gives 21 by 21 cells.
     */
    protected int houghSize = 10;

    /**
     * Precondition: (x, y) lies at least houghSize from every edge of results, or indexing fails.
     * Points are added as offsets from the centre, so the angle describes the line through (x, y).
     */
    public LocalHoughTransform getLine(int[][] results, int x, int y) {
        LocalHoughTransform h = new LocalHoughTransform(36);

        for (int dy = -houghSize; dy <= houghSize; dy++) {
            for (int dx = -houghSize; dx <= houghSize; dx++) {
                if (results[x + dx][y + dy] == 1) {
                    h.addPoint(dx, dy);
                }
            }
        }

        return h;
    }

    /**
     * Counts rejected windows across calls to evaluatePipeline.
     */
    protected int bad = 0;

    /**
     * Slides a window of the strip's full width and 5 rows tall down the strip; swap walks it from
     * the bottom up. For each row it draws a dot coloured by how far eval lies from the mean.
     */
    public void evaluatePipeline(Graphics g, Pixel start, Pixel end, PixelLoader subImage, boolean swap) {
        PipelineClassifier classifier = new PipelineClassifier();
        DistanceClassifier classifier2 = new DistanceClassifier();

        try {
            int windowWidth = subImage.getWidth();
            int windowHeight = 5;

            int dx = end.x - start.x;
            int dy = end.y - start.y;

            int maxHeight = subImage.getHeight() - windowHeight;

            for (int y = 0; y < maxHeight; y++) {
                Window window;

                if (swap)
                    window = new Window(windowWidth, windowHeight, 0, maxHeight - y - 1, null);
                else
                    window = new Window(windowWidth, windowHeight, 0, y, null);

                double[] features = WindowFeatures.getFeatures(subImage, window);

                // Only every fifth row is counted, so a strip of 30 rows can add at most 5 to bad.
                if (classify(features) == -1 && y % 5 == 0) {
                    bad++;
                }

                double mean = -17.83;
                double maxDist = 71.17;

                double dist = Math.abs(eval(features) - mean);
                // Red grows with the distance and green takes the rest: a distance of 35.585 gives
                // red 127 and green 128. A distance above maxDist is clamped to pure red.
                int red = (int) ((dist / maxDist) * 255);
                if (red > 255) red = 255;
                int green = 255 - red;
                g.setColor(new Color(red, green, 0));

                // The dot is placed the same fraction of the way from start to end as the row is
                // down the strip; with 30 rows, row 15 lands at the midpoint.
                double py = (double) y / subImage.getHeight();

                int nx = start.x + (int) (dx * py);
                int ny = start.y + (int) (dy * py);

                g.drawOval(nx - 2, ny - 2, 4, 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final double threshold = 10;
    final double mean = -17.834495544433594;

    /**
     * A fixed arithmetic expression over features 3, 16, 18, 25 and 26, so at least 27 features
     * are needed. When features[26] is 0, node2 becomes 0 and the result reduces to (features[25]
     * - features[18]) / 2.
     */
    public double eval(double[] features) {
        double node8 = features[3] * 0.45445273909203254;
        double node6 = node8 * features[16];
        double node5 = node6 / -0.6493517511388426;
        double node3 = 0 + node5;
        double node2;

        if (features[26] != 0) node2 = node3 / features[26];
        else node2 = 0;

        double node1 = node2 - features[18];
        return (node1 + features[25]) / 2;
    }


    final int correctClassID = 1;

    /**
     * Accepts when eval lies within threshold (10) of mean, that is strictly between about -27.83
     * and -7.83, and returns correctClassID (1); anything else gives -1.
     */
    public int classify(double[] feature) {
        if (Math.abs(eval(feature) - mean) < threshold) return correctClassID;
        return -1;
    }

    /**
     * Steps a window of the full width and 10 rows tall down the strip and asks PipelineClassifier
     * for a class. Only windows whose class is not 0 get a green dot, placed by the same
     * fraction-of-the-way rule as evaluatePipeline.
     */
    public void evaluatePipeline2(Graphics g, Pixel start, Pixel end, PixelLoader subImage) {
        PipelineClassifier classifier = new PipelineClassifier();

        try {
            int windowWidth = subImage.getWidth();
            int windowHeight = 10;
            int classID;

            int dx = end.x - start.x;
            int dy = end.y - start.y;

            for (int y = 0; y < subImage.getHeight() - windowHeight; y++) {
                Window window = new Window(windowWidth, windowHeight, 0, y, null);
                classID = classifier.classify(subImage, window);

                double py = (double) y / subImage.getHeight();

                int nx = start.x + (int) (dx * py);
                int ny = start.y + (int) (dy * py);

                if (classID == 0)
                    g.setColor(Color.RED);
                else {
                    g.setColor(Color.GREEN);
                    g.drawOval(nx - 2, ny - 2, 4, 4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
