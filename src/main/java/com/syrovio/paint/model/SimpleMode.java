package com.syrovio.paint.model;

/**
 * One row of a plain title list (hot professions, question library); the id opens its page.
 */
public class SimpleMode {
	public String id = "", title = "";
}
