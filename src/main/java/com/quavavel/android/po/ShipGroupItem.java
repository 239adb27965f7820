/*
 * Holds one ship entry's id, type, names and remark, and picks which name to display.
 */
package com.quavavel.android.po;

public class ShipGroupItem {
	

	public String shipId;
	
	public int type ;
	
	public String contant;
	
	/**船输入名或者定制名称*/
	public String customShipName;
	
	/**备注*/
	public String comment;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("shipId:").append(shipId).append(" type:").append(type).append(" contant:")
		.append(contant).append(" customShipName:").append(customShipName)
		.append(" comment:").append(comment);
		return sb.toString();
	}
	
	/**
	 * 获取船名显示值，优先级别为：customShipName>contant>shipId
	 * @return
	 */
	public String getShipShowName(){
		// Only an empty string makes it skip to the next field, so a null customShipName or
		// contant is returned as is rather than falling through.
		if (!"".equals(customShipName)){
			return customShipName;
		}else if(!"".equals(contant)){
			return contant;
		}else{
			return shipId;
		}
	}
}
