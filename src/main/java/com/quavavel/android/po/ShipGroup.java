/*
 * Collects ship entries under a name and colour, and builds a display label with the member count.
 */
package com.quavavel.android.po;

import java.util.ArrayList;
import java.util.List;

public class ShipGroup {
	
	/**组颜色*/
	public int	groupColor;
	
	/**组名*/
	public String groupName;
	
	public int g;
	public int b;
	public int r;

	public List<ShipGroupItem> shipDataList = new ArrayList<ShipGroupItem>();
	
	/**
	 * 获取显示名
	 * @return
	 */
	public String getShowName(){
		// An empty name falls back to the default-group label. Otherwise three members give
		// Name(3).
		if ("".equals(groupName)){
			return "默认分组(" + shipDataList.size() + ")";
		}else{
			return groupName + "(" + shipDataList.size() + ")";
		}
	}
}
