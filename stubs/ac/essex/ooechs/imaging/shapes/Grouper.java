// Stand-in for the imaging library's Grouper class, which this project cannot get.
package ac.essex.ooechs.imaging.shapes;

import java.util.Vector;

/**
 * Groups a map of values into shapes.
 */
public class Grouper {

	/**
	 * One shape for each 8-connected region of equal value, values indexed [x][y]; regions of 0
	 * are shapes too.
	 */
	public Vector<SegmentedShape> getShapes(int[][] values) {
		int width = values.length, height = values[0].length;
		boolean[][] grouped = new boolean[width][height];
		int[] stack = new int[width * height];
		Vector<SegmentedShape> shapes = new Vector<SegmentedShape>();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (grouped[x][y]) continue;
				SegmentedShape shape = new SegmentedShape(values[x][y]);
				grouped[x][y] = true;
				int size = 0;
				stack[size++] = x * height + y;
				while (size > 0) {
					int px = stack[--size] / height, py = stack[size] % height;
					shape.pixels.add(new ShapePixel(px, py));
					for (int ny = py - 1; ny <= py + 1; ny++) {
						for (int nx = px - 1; nx <= px + 1; nx++) {
							if (nx >= 0 && ny >= 0 && nx < width && ny < height && !grouped[nx][ny] && values[nx][ny] == shape.originalValue) {
								grouped[nx][ny] = true;
								stack[size++] = nx * height + ny;
							}
						}
					}
				}
				shapes.add(shape);
			}
		}
		return shapes;
	}
}
