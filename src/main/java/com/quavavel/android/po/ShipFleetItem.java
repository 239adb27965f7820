/*
 * Plain record of public fields tying a ship id to description values.
 */
package com.quavavel.android.po;

public class ShipFleetItem {

	public String shipId;

	public int DescType;

	public String DescName;

	public String DAplusId;
	
	public int HasDplus;
}
