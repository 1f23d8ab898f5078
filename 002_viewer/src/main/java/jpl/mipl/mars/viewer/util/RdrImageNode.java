/*
 * Groups the image contents of one product in insertion order, with the constructor's content at
 * index 0, plus a size type that starts as SIZE_TYPE_ACTUAL.
 */
package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * One displayed product: its image contents (the image first, then any shown with it) and how it
 * is sized on screen.
 */
public class RdrImageNode {
	/** size type: the image keeps its own size */
	public static final int SIZE_TYPE_ACTUAL = 0;
	/** size type: the image is zoomed to fit the screen */
	public static final int SIZE_TYPE_FIT_TO_SCREEN = 1;

	protected List<RdrImageContent> _contents = new ArrayList<RdrImageContent>();
	/**
	 * setSizeType stores any int; only the two SIZE_TYPE constants are defined.
	 */
	protected int _sizeType = SIZE_TYPE_ACTUAL;

	public RdrImageNode(RdrImageContent content) {
		addImageContent(content);
	}

	public void addImageContent(RdrImageContent content) {
		_contents.add(content);
	}

	/**
	 * @return the content at the index, or null when the index is out of range
	 */
	public RdrImageContent getImageContent(int i) {
		// Out-of-range indices, negatives included, give null rather than an exception, so callers
		// can probe past the end.
		return (i >= 0 && i < _contents.size()) ? _contents.get(i) : null;
	}

	public int getImageContentCount() {
		return _contents.size();
	}

	public int getSizeType() {
		return _sizeType;
	}

	public void setSizeType(int sizeType) {
		_sizeType = sizeType;
	}
}
