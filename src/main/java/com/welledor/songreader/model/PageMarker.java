/*
 * Holds one sign placed on a page region: a horizontal position x, an optional second horizontal
 * position y, a type code, a 1-based index, optional text and an id. Regions use x = -1 for a
 * marker that is not placed and y = 0 for an unused second position; scale divides each positive
 * coordinate by reX so markers follow a resized image.
 */
package com.welledor.songreader.model;

/**
 * lightweight model to represent a geometry
 * overlay bound to a PageRegion
 * 
 *
 */
public class PageMarker {
	private float x;
	private float y;
	private int type;
	private int index;
  private String text;
  private int id;

	/**
	 * A type of -1 matches none of the sign codes that the region checks; text stays null and id
	 * stays 0.
	 */
	public PageMarker(){
		this.x=0;
		this.y=0;
		this.type=-1;
		this.index=0;
	}
	/**
	 * y keeps its default of 0, which the region treats as "no second position".
	 */
	public PageMarker(int index, int type, float xPos){
		this.x=xPos;
		this.type=type;
		this.index=index;
	}
public PageMarker(int index, int type, float xPos,float yPos){
  this.x=xPos;
  this.y=yPos;
  this.type=type;
  this.index=index;
}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
  public float getY() {
    return y;
  }
  public void setY(float y) {
    this.y = y;
  }
  public void setId(int id){
    this.id=id;
  }
  public int getId(){
    return this.id;
  }
  public String getText() {
    return text;
  }
  public void setText(String text) {
    this.text = text;
  }
/**
 * Zero and negative values, including an unplaced x of -1, are left unchanged. Each positive value
 * is divided by reX.
 */
public void scale(float reX, float reY) {
	if (this.x>0){
		this.setX(x/reX);
	}
	if (this.y>0){
		this.setY(y/reX);
	}
}
  
}
