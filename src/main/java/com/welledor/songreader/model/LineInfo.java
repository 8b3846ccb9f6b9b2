/*
 * Holds one bookmark entry: a label, a position total and an index, plus settable bounds and a
 * label width; Song.buildElements creates these for its marker list.
 */
package com.welledor.songreader.model;

public class LineInfo {
	private int labelWidth;
	private float left;
	private float right;
	private float top;
	private float bottom;
	/**
	 * As filled by Song.buildElements, this is the negative sum of the widths of the snippets
	 * drawn before the bookmark, for example -500 after snippets 300 and 200 wide.
	 */
	private float total;
	private int index;
	private String label;			
	
	public LineInfo(float total, int index, String label){
		this.total=total;
		this.index=index;
		this.label=label;
	}
	public float getTotal(){
		return total;
	}
	public String getLabel(){
		return label;
	}
	public int getLabelWidth() {
		return labelWidth;
	}
	public void setLabelWidth(int labelWidth) {
		this.labelWidth = labelWidth;
	}
	public float getLeft() {
		return left;
	}
	public void setLeft(float left) {
		this.left = left;
	}
	public float getRight() {
		return right;
	}
	public void setRight(float right) {
		this.right = right;
	}
	public float getTop() {
		return top;
	}
	public void setTop(float top) {
		this.top = top;
	}
	public float getBottom() {
		return bottom;
	}
	public void setBottom(float bottom) {
		this.bottom = bottom;
	}
}
