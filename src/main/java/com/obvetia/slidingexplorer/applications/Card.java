/*
 * List item with a fixed title that is either a content card with a description and image resource
 * id, or a header; the header constructor leaves description null and the image id 0.
 */
package com.obvetia.slidingexplorer.applications;

public class Card {
	
	private final String title;
	private String description;
	private int imageRef;
	private final boolean isHeader;

	public Card(String title, String description, int image) {
		this.title = title;
		this.description = description;
		this.imageRef = image;
		this.isHeader = false;
	}
	
	public Card(String title, boolean isHeader) {
		this.title = title;
		this.isHeader = isHeader;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getImageId() {
		return imageRef;
	}
	
	public boolean isHeader(){
		return isHeader;
	}

}
