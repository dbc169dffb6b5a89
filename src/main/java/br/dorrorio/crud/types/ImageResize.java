/*
 * Field type holding target resize dimensions and a proportional flag, which default to 100 by 100
 * and proportional when built with no arguments.
 */
package br.dorrorio.crud.types;

public class ImageResize implements FieldType {

	private int width = 100;

	private int height = 100;

	private boolean proportional = true;

	public int getWidth() {
		return width;
	}

	/**
	 * Each add method returns this so settings can be chained, e.g. new
	 * ImageResize().addWidth(200).addHeight(50) keeps proportional true.
	 */
	public ImageResize addWidth(int width) {
		this.width = width;
		return this;
	}

	public int getHeight() {
		return height;
	}

	public ImageResize addHeight(int height) {
		this.height = height;
		return this;
	}

	public boolean isProportional() {
		return proportional;
	}

	public ImageResize addProportional(boolean proportional) {
		this.proportional = proportional;
		return this;
	}

	public ImageResize(int width, int height, boolean proportional) {
		this.width = width;
		this.height = height;
		this.proportional = proportional;
	}

	public ImageResize() {
	}
}
