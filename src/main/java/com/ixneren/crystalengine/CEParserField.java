package com.ixneren.crystalengine;

/*
原始数据性质字段
 */
public class CEParserField {
	
	// 内容
	public static final String CONTENT = "c";

	// 类型
	public static final String TYPE = "t";

	// 存储url
	public static final String URL = "url";

	// 存储font size
	public static final String  SIZE = "size";

	// 存储font color
	public static final String  COLOR = "color";

	// 存储font style
	public static final String STYLE = "style";
}
