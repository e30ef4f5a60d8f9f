// Stand-in for the imaging library's ImageFilenameFilter class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Takes the files whose names end in an image extension, in any case.
 */
public class ImageFilenameFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		return name.toLowerCase().matches(".*\\.(png|jpg|jpeg|gif|bmp)");
	}
}
