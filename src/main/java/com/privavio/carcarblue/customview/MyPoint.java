/*
 * Integer point in view pixels, one per recorded touch position.
 */
package com.privavio.carcarblue.customview;

public class MyPoint {
	//x方向上的坐标
	public int m_x;
	//y方向上的坐标
	public int m_y;
}
