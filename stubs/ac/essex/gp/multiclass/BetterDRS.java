// Stand-in for the imaging library's BetterDRS class, which this project cannot get.
package ac.essex.gp.multiclass;

/**
 * Splits [min, max] into one equal slot per class; outputs outside go to the end slots.
 */
public class BetterDRS extends PCM {

	protected double min, max;
	protected int[] classes;

	public BetterDRS(double min, double max, int[] classes) {
		this.min = min;
		this.max = max;
		this.classes = classes;
	}

	public int getClassFromOutput(double output) {
		int slot = (int) ((output - min) / (max - min) * classes.length);
		return classes[Math.max(0, Math.min(classes.length - 1, slot))];
	}
}
