// Stand-in for the imaging library's FileTree class, which this project cannot get.
package ac.essex.ooechs.imaging.commons.util.panels;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree of the files of one folder that a filter takes, sorted by name. Selecting a file calls
 * onSelectFile.
 */
public abstract class FileTree extends JTree {

	protected String[] children;

	public FileTree(File directory, FilenameFilter filter) {
		children = directory.list(filter);
		if (children == null) {
			children = new String[0];
		}
		Arrays.sort(children);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(directory.getName());
		for (String child : children) {
			root.add(new DefaultMutableTreeNode(child));
		}
		setModel(new DefaultTreeModel(root));
		addTreeSelectionListener(e -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
			if (node != null && node.isLeaf() && node != root) {
				onSelectFile(new File(directory, (String) node.getUserObject()));
			}
		});
	}

	public abstract void onSelectFile(File file);

	/**
	 * The names of the files shown.
	 */
	public String[] getChildren() {
		return children;
	}
}
