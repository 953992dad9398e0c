package com.syrovio.paint.model;

/**
 * One row of the school forms (exam sites, papers, majors, score lines, hiring), filled by Gson;
 * the field names are the JSON keys. The id opens the row's detail page.
 */
public class UniversityForm {

	/**
	 * A key missing from the answer leaves its field null.
	 */
	private String id;
	private String title; // 标题

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

}
