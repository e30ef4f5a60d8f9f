// Stand-in for the imaging library's ExtraShapeData class, which this project cannot get.
package ac.essex.ooechs.imaging.shapes;

import java.util.Vector;

/**
 * A shape laid out in its bounding box, which can be thinned to its skeleton.
 */
public class ExtraShapeData {

	public int boundingWidth, boundingHeight;

	// The shape's pixels by place in the bounding box, null elsewhere
	public ShapePixel[][] array;

	public ExtraShapeData(SegmentedShape shape) {
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
		for (ShapePixel p : shape.pixels) {
			minX = Math.min(minX, p.x);
			minY = Math.min(minY, p.y);
			maxX = Math.max(maxX, p.x);
			maxY = Math.max(maxY, p.y);
		}
		boundingWidth = maxX - minX + 1;
		boundingHeight = maxY - minY + 1;
		array = new ShapePixel[boundingWidth][boundingHeight];
		for (ShapePixel p : shape.pixels) {
			array[p.x - minX][p.y - minY] = p;
		}
	}

	/**
	 * Thins the shape in array to a skeleton one pixel wide, peeling its border in two
	 * alternating sub-passes until nothing more can go (Guo and Hall).
	 */
	public void skeletonise() {
		boolean changed = true;
		while (changed) {
			changed = thin(true);
			changed = thin(false) || changed;
		}
	}

	protected boolean thin(boolean first) {
		Vector<int[]> removable = new Vector<int[]>();
		for (int y = 0; y < boundingHeight; y++) {
			for (int x = 0; x < boundingWidth; x++) {
				if (array[x][y] == null) continue;
				// the neighbours clockwise from the one above
				boolean n = on(x, y - 1), ne = on(x + 1, y - 1), e = on(x + 1, y), se = on(x + 1, y + 1);
				boolean s = on(x, y + 1), sw = on(x - 1, y + 1), w = on(x - 1, y), nw = on(x - 1, y - 1);
				int links = (!n && (ne || e) ? 1 : 0) + (!e && (se || s) ? 1 : 0)
						+ (!s && (sw || w) ? 1 : 0) + (!w && (nw || n) ? 1 : 0);
				int n1 = count(nw || n, ne || e, se || s, sw || w);
				int n2 = count(n || ne, e || se, s || sw, w || nw);
				int neighbours = Math.min(n1, n2);
				boolean side = first ? (s || sw || !nw) && w : (n || ne || !se) && e;
				if (links == 1 && neighbours >= 2 && neighbours <= 3 && !side) {
					removable.add(new int[] {x, y});
				}
			}
		}
		for (int[] place : removable) {
			array[place[0]][place[1]] = null;
		}
		return !removable.isEmpty();
	}

	protected static int count(boolean a, boolean b, boolean c, boolean d) {
		return (a ? 1 : 0) + (b ? 1 : 0) + (c ? 1 : 0) + (d ? 1 : 0);
	}

	protected boolean on(int x, int y) {
		return x >= 0 && y >= 0 && x < boundingWidth && y < boundingHeight && array[x][y] != null;
	}
}
