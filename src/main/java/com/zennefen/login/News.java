/*
 * Plain holder for one list row with title, name and time strings; each field stays null until it
 * is set.
 */
package com.zennefen.login;

/**
 * 列表中的一条记录：标题、人名、时间
 */
public class News {

	private String title;
	private String name;
	private String time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
