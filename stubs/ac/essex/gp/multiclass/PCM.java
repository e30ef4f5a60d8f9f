// Stand-in for the imaging library's PCM class, which this project cannot get.
package ac.essex.gp.multiclass;

/**
 * Maps the single output of an evolved program to a class.
 */
public abstract class PCM {

	public abstract int getClassFromOutput(double output);
}
