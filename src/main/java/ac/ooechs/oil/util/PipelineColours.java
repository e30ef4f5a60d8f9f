/*
 * Maps the DataTypes class identifiers to ARGB integers for drawing segmentation results, with a
 * fixed colour per class.
 */
package ac.ooechs.oil.util;

import java.awt.Color;

public class PipelineColours {
	public static final int GRAY = Color.GRAY.getRGB();
	public static final int YELLOW = Color.YELLOW.getRGB();
	public static final int CYAN = Color.CYAN.getRGB();
	public static final int RED = Color.RED.getRGB();
	private static final int GREEN = Color.GREEN.getRGB();
	private static final int DARK_GREEN = (new Color(0,128,0)).getRGB();
	/**
	 * darker() scales each RGB component down, giving a deeper red than RED.
	 */
	private static final int DARK_RED = Color.RED.darker().getRGB();

	public static int getSegmenterColor(int classId){
		// Any identifier not listed, such as 4, returns -1, which read as an ARGB int is opaque
		// white.
		int c = -1;
		switch(classId){
			case DataTypes.BARE_LAND		:c=GRAY		;break;
			case DataTypes.VEGETATION		:c=GREEN	;break;
			case DataTypes.ROADS			:c=YELLOW	;break;
			case DataTypes.WATER			:c=CYAN		;break;
			case DataTypes.SHADOW			:c=DARK_GREEN	;break;
			case DataTypes.PIPELINE			:c=RED		;break;
			case DataTypes.PIPELINE_DARK	:c=DARK_RED	;break;
		}
		return c;
	}
}
