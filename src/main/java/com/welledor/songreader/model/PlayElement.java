package com.welledor.songreader.model;

	/**
	 * A list of these elements is constructed holding the information needed to produce the actual song snippets from
	 * the source sheets. Artificial markers may be added to indicate a jump in the music caused by signs such as
	 * Dal Segno or Da Capo al Coda.
	 */
public class PlayElement {
	private int lineId;
	private int elementIndex;
	
	private float posFromX;
	private float posToX;
	private float posFromY;
	private float posToY;
	/**
	 * Type codes used by Song: 99 plain part, 1 repeat start, 2 end repeat, 3 bookmark, 4 segno, 5
	 * jump to coda, 6 D.S. al Coda, 7 D.C. al Coda, 8 coda target.
	 */
	private int type;
	/**
	 * Set once a jump at this element has been taken, so a later pass goes straight on.
	 * clearEndFlags resets it for end repeats.
	 */
	private boolean done;
	// Variation number can be set to substitute repeat 
	private int variation;

	private String text;

	/**
	 * Running sequence number from buildElements, counted across all pages.
	 */
	private int position;
	
	public PlayElement(int lineId, int index, int position, int type){
		this.lineId=lineId;
		this.elementIndex = index;
		this.position=position;
		this.type = type;
	}	
	public int getLineId() {
		return lineId;
	}
	public int getElementIndex() {
		return elementIndex;
	}
	public float getPosFromX() {
		return posFromX;
	}
	public void setPosFromX(float posFromX) {
		this.posFromX = posFromX;
	}
	public float getPosToX() {
		return posToX;
	}
	public void setPosToX(float posToX) {
		this.posToX = posToX;
	}
	public float getPosFromY() {
		return posFromY;
	}
	public void setPosFromY(float posFromY) {
		this.posFromY = posFromY;
	}
	public float getPosToY() {
		return posToY;
	}
	public void setPosToY(float posToY) {
		this.posToY = posToY;
	}
	public int getType() {
		return type;
	}

	public boolean isDone() {
		return done;
	}
	public void setDone(boolean done) {
		this.done = done;
	}
	/**
	 * When creating a variation for a repeat (typically on the repeat ending), a variation number can be set on each while its processed.
	 * 
	 * @param variation
	 */
	public void setVariation(int variation) {
		this.variation = variation;
	}
	public void setText(String text) {
		this.text=text;
	}
	public String getText() {
		return text;
	}
	/**
	 * Prints only the four coordinates.
	 */
	@Override
	public String toString() {
		return "PlayElementDTO [posFromX=" + posFromX + ", posToX=" + posToX
				+ ", posFromY=" + posFromY + ", posToY=" + posToY + "]";
	}
}
