/*
 * Drives each pipeline window through its jobs the way a user would, by selecting file-tree rows,
 * calling segment on a picture set directly, pressing buttons through actionPerformed and
 * dispatching mouse moves. Each test then reads back the panel's image or the files written to
 * disk and counts colours with Pictures. Held pauses a segmentation at a chosen row and Runs
 * counts label updates, so two tests can force the order of two selections and wait until both
 * runs have ended. The close method disposes every frame after each test, so no window carries
 * over into the next.
 */
package ac.ooechs.oil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ac.essex.ooechs.imaging.commons.Pixel;
import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.segmentation.Segmenter;
import ac.essex.ooechs.imaging.commons.util.panels.FileTree;
import ac.essex.ooechs.imaging.commons.util.panels.ImageFrame;
import ac.essex.ooechs.imaging.commons.util.panels.ImagePanel;
import ac.ooechs.oil.edgedetection.NewEdgeSegmenter;
import ac.ooechs.oil.segmentation.PipelineImageSegmenter;
import ac.ooechs.oil.util.ClassifierAnalyser;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.junit.After;
import org.junit.Test;

/**
 * One test for each job the windows offer, driven as a person drives them.
 */
public class JobsTest {

	/**
	 * The folder that saved patches, pictures and movie frames are read from; each test deletes
	 * the file it expects first, so a file left by an earlier run cannot satisfy an assertion.
	 */
	static final File DESKTOP = new File("/home/user/Desktop");
	/**
	 * The single-Hough and interactive windows' movie frames are read from this folder in
	 * generateMovieWritesAFrameForEachImage.
	 */
	static final File ANALYST_DESKTOP = new File("/home/analyst/Desktop");

	@After
	public void close() {
		// This also closes the frames that ClassifierAnalyser opens, so
		// classifierAnalyserShowsImageAndTwoRowMaps counts only its own visible frames.
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
	}

	@Test
	public void selectingAnImagePaintsPipelinesLinesAndDots() throws Exception {
		// The folder holds one picture, which is row 1 of the tree; selecting it starts a
		// segmentation whose end the progress label reports.
		PipelinesGUI gui = new PipelinesGUI(Pictures.folder(Pictures.scene()), new PipelineImageSegmenter());
		gui.fileTree.setSelectionRow(1);
		// Polls until the label reads "Time: ", for at most 600 x 50 ms = 30 s.
		waitForTime(gui.progress);
		BufferedImage shown = gui.imagePanel.getImage();
		// The 3 px line at x = 50 runs from y = 10 to 190, so a real pipeline gives far more than
		// 100 red pixels.
		assertTrue(Pictures.count(shown, Color.RED) >= 100);
		assertTrue(Pictures.count(shown, Color.GREEN) > 0);
		// The line covers columns 49 to 51, so at least 5 painted columns among 40 to 59 needs
		// marks off the line itself.
		assertTrue("dots beside the line", paintedColumns(shown, 40, 60) >= 5);
	}

	@Test
	public void selectingASecondImageWhileTheFirstIsSegmentedShowsTheSecondAlone() throws Exception {
		// The lines sit 100 px apart, so each picture's marks fall in their own 40-column band
		// that selectBothWhileTheFirstIsHeld checks.
		File folder = Pictures.folder(Pictures.lines(50, 10, 50, 190), Pictures.lines(150, 10, 150, 190));
		// Row 1 blocks on the first pixel of row 1. A fresh Held is built for each window because
		// its latches count down only once.
		Held held = new Held(new PipelineImageSegmenter(), 1);
		PipelinesGUI one = new PipelinesGUI(folder, held);
		// Runs has to be in place before the first selection, or the label updates that mark the
		// ends of runs would not be counted.
		selectBothWhileTheFirstIsHeld(one.fileTree, one.imagePanel, held, one.progress = new Runs());
		held = new Held(new NewEdgeSegmenter(), 1);
		PipelinesGUI_AutomaticSingleHough two = new PipelinesGUI_AutomaticSingleHough(folder, held);
		selectBothWhileTheFirstIsHeld(two.fileTree, two.imagePanel, held, two.progress = new Runs());
		held = new Held(new NewEdgeSegmenter(), 1);
		PipelinesGUI_AutomaticLocalHough three = new PipelinesGUI_AutomaticLocalHough(folder, held);
		selectBothWhileTheFirstIsHeld(three.fileTree, three.imagePanel, held, three.progress = new Runs());
		held = new Held(new NewEdgeSegmenter(), 1);
		PipelinesGUI_AutomaticLocalHough2 four = new PipelinesGUI_AutomaticLocalHough2(folder, held);
		selectBothWhileTheFirstIsHeld(four.fileTree, four.imagePanel, held, four.progress = new Runs());
		held = new Held(new NewEdgeSegmenter(), 1);
		PipelinesGUI_AutomaticLocalHough3 five = new PipelinesGUI_AutomaticLocalHough3(folder, held);
		selectBothWhileTheFirstIsHeld(five.fileTree, five.imagePanel, held, five.progress = new Runs());
		held = new Held(new NewEdgeSegmenter(), 1);
		PipelinesGUI_InteractiveLocalHough six = new PipelinesGUI_InteractiveLocalHough(folder, held);
		selectBothWhileTheFirstIsHeld(six.fileTree, six.imagePanel, held, six.progress = new Runs());
	}

	/**
	 * Selects the picture with a line at x = 50, then, while it is being segmented, the one with
	 * a line at x = 150; once both runs have ended only the second shows.
	 */
	static void selectBothWhileTheFirstIsHeld(FileTree tree, ImagePanel panel, Held held, JLabel progress) throws Exception {
		tree.setSelectionRow(1);
		// Waits up to 30 s until the first run is blocked inside Held, so the second selection
		// surely comes while it is still running.
		assertTrue(held.reached.await(30, TimeUnit.SECONDS));
		tree.setSelectionRow(2);
		held.release.countDown();
		// Runs releases one permit per setText, so two permits mean the label was set twice, once
		// for each run.
		assertTrue(((Runs) progress).ended.tryAcquire(2, 30, TimeUnit.SECONDS));
		BufferedImage shown = panel.getImage();
		// Columns 30 to 69 cover the first picture's line at x = 50 with 20 px to spare, and must
		// hold no white, red or green at all.
		assertEquals("nothing of the first picture", 0, marks(shown.getSubimage(30, 0, 40, 200)));
		assertTrue(marks(shown.getSubimage(130, 0, 40, 200)) > 0);
	}

	static int marks(BufferedImage image) {
		// White, red and green are the colours the windows paint; the noisy grey ground of these
		// pictures contains none of them.
		return Pictures.count(image, Color.WHITE) + Pictures.count(image, Color.RED) + Pictures.count(image, Color.GREEN);
	}

	@Test
	public void singleHoughDrawsWhiteSkeletonLinesAndDots() throws Exception {
		// Setting the image and calling segment directly skips the file tree, so the panel's image
		// can be read as soon as segment returns.
		PipelinesGUI_AutomaticSingleHough gui = new PipelinesGUI_AutomaticSingleHough(Pictures.folder(), new NewEdgeSegmenter());
		gui.imagePanel.setImage(Pictures.scene());
		gui.segment();
		BufferedImage shown = gui.imagePanel.getImage();
		assertTrue(Pictures.count(shown, Color.WHITE) > 0);
		assertTrue(Pictures.count(shown, Color.GREEN) > 0);
		assertTrue("dots beside the line", paintedColumns(shown, 40, 60) >= 5);
		// The label is set to a "Time: " text by segment itself, and not only by a run that was
		// started from the tree.
		assertTrue(gui.progress.getText().startsWith("Time: "));
	}

	@Test
	public void localHoughDrawsTheLinesOfEachBlock() throws Exception {
		PipelinesGUI_AutomaticLocalHough gui = new PipelinesGUI_AutomaticLocalHough(Pictures.folder(), new NewEdgeSegmenter());
		gui.imagePanel.setImage(Pictures.scene());
		gui.segment();
		BufferedImage shown = gui.imagePanel.getImage();
		// White is the skeleton and green the dots of the lines found in the blocks.
		assertTrue(Pictures.count(shown, Color.WHITE) > 0);
		assertTrue(Pictures.count(shown, Color.GREEN) > 0);

		// 20 points of this line lie in each of two blocks: too few for a line in either
		gui.imagePanel.setImage(Pictures.lines(100, 30, 100, 70));
		gui.segment();
		// The skeleton is still drawn for the short line, even though it yields no line and so no
		// green.
		assertTrue(Pictures.count(gui.imagePanel.getImage(), Color.WHITE) > 0);
		assertEquals(0, Pictures.count(gui.imagePanel.getImage(), Color.GREEN));
	}

	@Test
	public void localHough2DrawsARedStrokeAlongTheSkeleton() throws Exception {
		PipelinesGUI_AutomaticLocalHough2 gui = new PipelinesGUI_AutomaticLocalHough2(Pictures.folder(), new NewEdgeSegmenter());
		gui.imagePanel.setImage(Pictures.scene());
		gui.segment();
		BufferedImage shown = gui.imagePanel.getImage();
		assertTrue(Pictures.count(shown, Color.WHITE) > 0);
		assertTrue(Pictures.count(shown, Color.RED) > 0);
	}

	@Test
	public void localHough3KeepsTheSkeletonOfBrightLines() throws Exception {
		PipelinesGUI_AutomaticLocalHough3 gui = new PipelinesGUI_AutomaticLocalHough3(Pictures.folder(), new NewEdgeSegmenter());
		BufferedImage picture = Pictures.scene();
		gui.imagePanel.setImage(picture);
		gui.segment();
		int kept = 0;
		// results is indexed [x][y] with 1 for each skeleton pixel kept, so summing it counts
		// them; the two lines of the scene give well over 50.
		for (int[] column : gui.results) {
			for (int marked : column) kept += marked;
		}
		assertTrue(kept > 50);
		BufferedImage shown = gui.imagePanel.getImage();
		// Pixel (100, 100) is ground away from both lines, so the shown image must keep the input
		// picture under the overlay.
		assertEquals("the picture itself", picture.getRGB(100, 100), shown.getRGB(100, 100));
		assertTrue(Pictures.count(shown, Color.WHITE) > 0);
	}

	@Test
	public void interactiveLocalHoughShowsTheWhiteSkeletonOnly() throws Exception {
		PipelinesGUI_InteractiveLocalHough gui = new PipelinesGUI_InteractiveLocalHough(Pictures.folder(), new NewEdgeSegmenter());
		gui.imagePanel.setImage(Pictures.scene());
		gui.segment();
		BufferedImage shown = gui.imagePanel.getImage();
		assertTrue(Pictures.count(shown, Color.WHITE) > 100);
		assertEquals(0, Pictures.count(shown, Color.GREEN) + Pictures.count(shown, Color.RED));
		assertTrue(gui.progress.getText().startsWith("Time: "));
	}

	@Test
	public void hoverWindowFindsTheLineUnderThePointer() throws Exception {
		File folder = Pictures.folder();
		// The double-brace initialisers set the scene and segment while each window is built, so
		// every panel already holds its results.
		ImagePanelWindow[] panels = {
				new PipelinesGUI_AutomaticSingleHough(folder, new NewEdgeSegmenter()) {{ imagePanel.setImage(Pictures.scene()); segment(); }}.imagePanel,
				new PipelinesGUI_AutomaticLocalHough(folder, new NewEdgeSegmenter()) {{ imagePanel.setImage(Pictures.scene()); segment(); }}.imagePanel,
				new PipelinesGUI_InteractiveLocalHough(folder, new NewEdgeSegmenter()) {{ imagePanel.setImage(Pictures.scene()); segment(); }}.imagePanel};
		for (ImagePanelWindow panel : panels) {
			// The pointer sits near the top of the picture at x = 130, close to the dashed line at
			// x = 150.
			moveMouse(panel, 130, 2);
			BufferedImage seen = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
			// Painting into an offscreen image shows what the panel draws for the hover window
			// without a screen.
			panel.paintComponent(seen.getGraphics());
			assertTrue(panel.lines.size() > 0);
			// the line runs on past the window, across the picture
			assertTrue(Pictures.count(seen.getSubimage(140, 100, 20, 50), Color.RED) > 0);
		}
	}

	@Test
	public void naughtyLineSavesThePatchUnderThePointer() throws Exception {
		DESKTOP.mkdirs();
		File patch = new File(DESKTOP, "naughtyline.png");
		File folder = Pictures.folder();
		// A diagonal from bottom left to top right, whose skeleton lines have an angle of about
		// -pi/4.
		BufferedImage picture = Pictures.lines(30, 170, 170, 30);
		PipelinesGUI_AutomaticLocalHough2 two = new PipelinesGUI_AutomaticLocalHough2(folder, new NewEdgeSegmenter());
		two.imagePanel.setImage(picture);
		two.segment();
		PipelinesGUI_AutomaticLocalHough3 three = new PipelinesGUI_AutomaticLocalHough3(folder, new NewEdgeSegmenter());
		three.imagePanel.setImage(picture);
		three.segment();
		// Each pair holds a window's panel and its result map, so one loop can check both windows.
		Object[][] windows = {{two.imagePanel, two.results}, {three.imagePanel, three.results}};
		for (Object[] w : windows) {
			int[][] results = (int[][]) w[1];
			// Deleting the patch first means the read below proves that this window wrote it.
			patch.delete();
			Pixel naughty = null;
			// Searches the middle 80x80 of the diagonal for a kept skeleton pixel whose line angle
			// lies within 0.001 of -pi/4.
			for (int x = 60; x < 140 && naughty == null; x++) {
				for (int y = 60; y < 140 && naughty == null; y++) {
					if (results[x][y] == 1 && Math.abs(two.getLine(results, x, y).getAngle() + Math.PI / 4) < 0.001) {
						naughty = new Pixel(x, y);
					}
				}
			}
			// The mouse move is handled at once by the panel, so the patch can be read right after
			// it.
			moveMouse((JComponent) w[0], naughty.x, naughty.y);
			BufferedImage saved = ImageIO.read(patch);
			// A 21x21 patch is expected, which is 10 px either side of the pixel under the
			// pointer.
			assertEquals(21, saved.getWidth());
			assertEquals(21, saved.getHeight());
		}

		// skeleton pixels next to the border, where segment draws and tests no line
		picture = Pictures.lines(5, 10, 5, 190);
		two.imagePanel.setImage(picture);
		two.segment();
		three.imagePanel.setImage(picture);
		three.segment();
		// Nothing is asserted here: the loop passes only if no mouse move near the left border
		// throws.
		for (int y = 20; y < 180; y++) {
			for (int x = 0; x < 10; x++) {
				moveMouse(two.imagePanel, x, y);
				moveMouse(three.imagePanel, x, y);
			}
		}

		// while a picture is being segmented, its half-built map tests no line
		Held held = new Held(new NewEdgeSegmenter(), 180);
		// Holding row 180 pauses the run near the bottom, so the map is half built while the
		// pointer moves over (95..105, 100), the middle of the diagonal.
		PipelinesGUI_AutomaticLocalHough2 running = new PipelinesGUI_AutomaticLocalHough2(Pictures.folder(Pictures.lines(30, 170, 170, 30)), held);
		running.progress = new Runs();
		running.fileTree.setSelectionRow(1);
		assertTrue(held.reached.await(30, TimeUnit.SECONDS));
		patch.delete();
		for (int x = 95; x < 106; x++) {
			moveMouse(running.imagePanel, x, 100);
		}
		held.release.countDown();
		// A single permit is enough, because only one run was started.
		assertTrue(((Runs) running.progress).ended.tryAcquire(1, 30, TimeUnit.SECONDS));
		assertFalse("no line tested", patch.exists());
	}

	@Test
	public void generateMovieWritesAFrameForEachImage() throws Exception {
		DESKTOP.mkdirs();
		// Frames are written into this folder, named with four-digit numbers that start at
		// frame0001.
		File frames = new File(DESKTOP, "movieframes");
		// The second picture carries an alpha channel, which a BMP frame can't hold.
		BufferedImage withAlpha = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
		withAlpha.createGraphics().drawImage(Pictures.lines(20, 20, 180, 180), 0, 0, null);
		File folder = Pictures.folder(Pictures.scene(), withAlpha);
		// The folder to make the movie from is handed to Generate Movie through the window's
		// static directory field.
		PipelinesGUI.directory = folder;
		PipelinesGUI gui = new PipelinesGUI(folder, new PipelineImageSegmenter());
		// The frame has to be as wide as the 200 px picture, including the one with an alpha
		// channel.
		assertEquals(200, movieFrameOfThePicture(gui, gui.play, gui.imagePanel, frames).getWidth());

		// the other windows' frames too hold the processed picture
		ANALYST_DESKTOP.mkdirs();
		File analystFrames = new File(ANALYST_DESKTOP, "movieframes");
		// Each window class has its own static directory field, so each is set before its movie is
		// generated.
		PipelinesGUI_AutomaticSingleHough.directory = PipelinesGUI_AutomaticLocalHough.directory = folder;
		PipelinesGUI_AutomaticLocalHough2.directory = PipelinesGUI_InteractiveLocalHough.directory = folder;
		PipelinesGUI_AutomaticSingleHough single = new PipelinesGUI_AutomaticSingleHough(folder, new NewEdgeSegmenter());
		movieFrameOfThePicture(single, single.play, single.imagePanel, analystFrames);
		PipelinesGUI_AutomaticLocalHough local = new PipelinesGUI_AutomaticLocalHough(folder, new NewEdgeSegmenter());
		movieFrameOfThePicture(local, local.play, local.imagePanel, frames);
		PipelinesGUI_AutomaticLocalHough2 local2 = new PipelinesGUI_AutomaticLocalHough2(folder, new NewEdgeSegmenter());
		movieFrameOfThePicture(local2, local2.play, local2.imagePanel, frames);
		PipelinesGUI_InteractiveLocalHough interactive = new PipelinesGUI_InteractiveLocalHough(folder, new NewEdgeSegmenter());
		movieFrameOfThePicture(interactive, interactive.play, interactive.imagePanel, analystFrames);

		PipelinesGUI_AutomaticLocalHough3.directory = folder;
		PipelinesGUI_AutomaticLocalHough3 three = new PipelinesGUI_AutomaticLocalHough3(folder, new NewEdgeSegmenter());
		// This window's frame is read as a PNG rather than a BMP, so the PNG file is the one
		// deleted and read.
		new File(frames, "frame0001.png").delete();
		three.actionPerformed(new ActionEvent(three.play, ActionEvent.ACTION_PERFORMED, "Generate Movie"));
		BufferedImage processed = ImageIO.read(new File(frames, "frame0001.png"));
		// White here is the skeleton, so the frame holds the processed picture.
		assertTrue(Pictures.count(processed, Color.WHITE) > 0);
	}

	@Test
	public void saveWritesThePictureShown() throws Exception {
		DESKTOP.mkdirs();
		File pipes = new File(DESKTOP, "pipes.png");
		pipes.delete();
		PipelinesGUI gui = new PipelinesGUI(Pictures.folder(), new PipelineImageSegmenter());
		gui.imagePanel.setImage(Pictures.scene());
		gui.segment();
		// Save writes pipes.png into the desktop folder.
		gui.actionPerformed(new ActionEvent(gui.save, ActionEvent.ACTION_PERFORMED, "Save"));
		BufferedImage saved = ImageIO.read(pipes);
		// Equal red counts show that the file holds the segmented picture the panel shows, not the
		// input.
		assertEquals(Pictures.count(gui.imagePanel.getImage(), Color.RED), Pictures.count(saved, Color.RED));
	}

	@Test
	public void classifierAnalyserShowsImageAndTwoRowMaps() throws Exception {
		File folder = Pictures.folder(Pictures.scene());
		// ClassifierAnalyser opens its frames as it is constructed; nothing else has to be called.
		new ClassifierAnalyser(new File(folder, "image0.png"));
		int frames = 0;
		BufferedImage classes = null;
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof ImageFrame && frame.isVisible()) {
				frames++;
				JScrollPane pane = (JScrollPane) ((ImageFrame) frame).getContentPane().getComponent(0);
				// classes ends up as the image of the last visible ImageFrame that getFrames
				// lists.
				classes = ((ImagePanel) pane.getViewport().getView()).getImage();
			}
		}
		// Three frames: the image and the two maps named in the test.
		assertEquals(3, frames);
		int top = classes.getRGB(0, 0);
		assertTrue(top == Color.GREEN.getRGB() || top == Color.YELLOW.getRGB() || top == Color.RED.getRGB());
		// getRGB returns 0 only for a fully transparent black pixel, so the map has an alpha
		// channel and its bottom rows were never painted.
		assertEquals("the last five rows stay unpainted", 0, classes.getRGB(0, 199));
	}

	@Test
	public void evaluatePipeline2DotsAcceptedWindows() {
		BufferedImage target = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		// A null segmenter is enough, since evaluatePipeline2 draws onto the target graphics and
		// never segments.
		new PipelinesGUI_AutomaticLocalHough2(new File("."), null).evaluatePipeline2(target.getGraphics(),
				new Pixel(10, 10), new Pixel(10, 90), new PixelLoader(Pictures.grey(50, 40, 21)));
		// Green is what evaluatePipeline2 draws for an accepted window along the line from (10,
		// 10) to (10, 90).
		assertTrue(Pictures.count(target, Color.GREEN) > 0);
	}

	@Test
	public void windowClassifyAcceptsOnlyNearTheMeanAndEvalSkipsAZeroFeature26() throws Exception {
		PipelinesGUI gui = new PipelinesGUI(Pictures.folder(), null);
		double[] features = new double[28];
		// By the expression in PipelineClassifier.eval, all zeros give 0, which lies about 17.83
		// from that class's mean and is rejected here.
		assertEquals(-1, gui.classify(features));
		features[3] = features[16] = features[18] = features[26] = 21;
		// With these 21s the quotient is 21 x 0.45445 x 21 / -0.64935, about -308.6, and divided
		// by 21 it is about -14.70, so the result is (-14.70 - 21) / 2, about -17.85, and is
		// accepted.
		assertEquals(1, gui.classify(features));
		features[26] = 0;
		features[25] = 2;
		// A zero feature 26 makes the quotient term 0, leaving (0 - 21 + 2) / 2 = -9.5.
		assertEquals((2 - 21) / 2.0, gui.eval(features), 0);
	}

	/**
	 * Generates the movie and reads the last frame, which holds the processed picture that the
	 * panel shows at the end.
	 */
	static BufferedImage movieFrameOfThePicture(ActionListener window, JButton play, ImagePanel panel, File frames) throws Exception {
		// These windows write BMP frames, and with one picture processed the last frame the test
		// expects is frame0001.
		File last = new File(frames, "frame0001.bmp");
		last.delete();
		window.actionPerformed(new ActionEvent(play, ActionEvent.ACTION_PERFORMED, "Generate Movie"));
		BufferedImage frame = ImageIO.read(last);
		// The test pictures' ground is grey 40 to 59 and their lines are white, so any pure black
		// comes from processing.
		assertTrue("the processed picture, not the input", Pictures.count(frame, Color.BLACK) > 0);
		// Equal black counts tie the frame to the picture that the panel shows when the movie
		// ends.
		assertEquals(Pictures.count(panel.getImage(), Color.BLACK), Pictures.count(frame, Color.BLACK));
		return frame;
	}

	/**
	 * Holds the segmentation that reaches the given row until it is released, as a slow picture
	 * would.
	 */
	static class Held extends Segmenter {
		final Segmenter segmenter;
		final int row;
		/**
		 * reached tells the test that a run got as far as row, and release lets every blocked call
		 * go on; each of them counts down once only.
		 */
		final CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1);

		Held(Segmenter segmenter, int row) {
			this.segmenter = segmenter;
			this.row = row;
		}

		public int segment(PixelLoader image, int x, int y) {
			// After release every later call passes await at once, so the rest of the run goes on
			// unhindered, and counting reached down again past zero has no effect.
			if (y >= row) {
				reached.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					// segment cannot throw a checked exception, so an interrupt is rethrown
					// unchecked.
					throw new IllegalStateException(e);
				}
			}
			return segmenter.segment(image, x, y);
		}
	}

	/**
	 * A progress label that counts the segmentations that have ended.
	 */
	static class Runs extends JLabel {
		final Semaphore ended = new Semaphore(0);

		public void setText(String text) {
			super.setText(text);
			// JLabel's constructor already calls setText before this field is set, so the null
			// check skips that call, and the label's initial text is never counted as the end of a
			// run.
			if (ended != null) ended.release();
		}
	}

	static void waitForTime(JLabel progress) throws InterruptedException {
		// Gives up after 600 sleeps of 50 ms, 30 s, and leaves the assertion below to report the
		// failure.
		for (int i = 0; i < 600 && !progress.getText().startsWith("Time: "); i++) {
			Thread.sleep(50);
		}
		assertTrue(progress.getText().startsWith("Time: "));
	}

	static void moveMouse(JComponent panel, int x, int y) {
		// dispatchEvent delivers the move to the panel's listeners on the calling thread, so
		// whatever the listener does has finished when this method returns.
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false));
	}

	/**
	 * The number of columns from left to right that hold a painted pixel.
	 */
	static int paintedColumns(BufferedImage image, int left, int right) {
		// left is inclusive and right exclusive: 40 and 60 test the 20 columns 40 to 59.
		int columns = 0;
		for (int x = left; x < right; x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Any non-black RGB counts as painted, whatever the alpha; break makes sure each
				// column is counted once.
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0) {
					columns++;
					break;
				}
			}
		}
		return columns;
	}
}
