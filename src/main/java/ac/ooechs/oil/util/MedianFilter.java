package ac.ooechs.oil.util;

import java.util.Hashtable;

/**
 * Tracks the most frequently added value of a set of data points. 
 */
public class MedianFilter {
	
	// Store of points
	protected Hashtable<Double, Integer> points;
	
	// Currently determined median
	protected double median;
	
	// Highest number of similar points
	protected int highest = 0;
	
	public MedianFilter() {
		super();
		
		points = new Hashtable<Double, Integer>(10);
	}

	/**
	 * Tracks the most frequent value, not a true median. Because the test is a strict
	 * greater-than, ties keep the value that reached the count first.
	 */
	public void addData(double value) {
		Integer count = points.get(value);
		
		if (count == null) {
			count = 1;
		}else {
			count++;
		}
		
		if (count > highest) {
			highest = count;
			median = value;
		}
		
		points.put(value, count);
	}
	
	/**
	 * median is not reset, so getMedian returns the old value until new data arrives.
	 */
	public void clear() {
		points.clear();
		highest = 0;
	}
	
	public int getSize() {
		return points.size();
	}
	
	/**
	 * Returns 0.0 before any data is added.
	 */
	public double getMedian() {
		return median;
	}

}
