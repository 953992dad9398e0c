package com.syrovio.paint.model;

/**
 * One entry of the province grid; the code is the locationId the school and studio lists filter
 * by.
 */
public class Province {

	/**
	 * id is stored but has no getter; only name and code are read.
	 */
	private String id;
	private String name; // 省份名称
	private String code; // 行政区划代码

	public Province(String id, String name, String code) {
		this.id = id;
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

}
