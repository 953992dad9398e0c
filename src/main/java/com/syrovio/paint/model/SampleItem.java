package com.syrovio.paint.model;

/**
 * Title and description of a circle, shown in the circle page's header.
 */
public class SampleItem {
	/**
	 * Both start empty, not null.
	 */
	public String title = "", desc = "";
}
