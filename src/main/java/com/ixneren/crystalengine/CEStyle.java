/*
 * Text alignment values parsed from style strings; typeOf returns Left for any string it does not
 * recognise.
 */
package com.ixneren.crystalengine;

/*
字体的style
 */
public enum CEStyle {
	Center("center"),
	Left("left"),
	Right("right"),
	Justify("justify");

	private String value;
	CEStyle(String value) {
		this.value = value;
	}

	/**
	 * 类型判断
	 */
	public static CEStyle typeOf(String value) {
		CEStyle style = Left;
		// A null value throws NullPointerException, as any switch on a null String does.
		switch (value) {
		case "center":
			style = Center;
			break;
		case "left":
			style = Left;
			break;
		case "right":
			style = Right;
			break;
		case "justify":
			style = Justify;
			break;
		default:
			break;
		}
		return style;
	}
}
