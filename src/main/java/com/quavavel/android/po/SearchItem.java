/*
 * Holds one search entry and converts it to and from an underscore-joined string. toString writes
 * shipId, type, contant, portId and portType, each followed by an underscore. stringToSearchItem
 * splits that string back into the five fields.
 */
package com.quavavel.android.po;

public class SearchItem {
	public static String PART_DOUHAO = ",";
	public static String PART_H = "_";
	
	
	public String shipId = "";
	
	public int type ;
	
	private String contant = "";
	
	public String portId = "";
	
	public int portType ;

	public String getContant() {
		return contant;
	}

	/**
	 * Commas and underscores are stripped so the content can never add extra split points. Null
	 * becomes an empty string.
	 */
	public void setContant(String contant) {
		if (contant == null){
			this.contant = "";
			return;
		}
		this.contant = contant.replace(PART_DOUHAO,"").replace(PART_H, "");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Example: shipId A1, type 2, contant x, portId P and portType 3 give A1_2_x_P_3_.
		sb.append(shipId).append(PART_H).append(type).append(PART_H).append(contant)
		.append(PART_H).append(portId).append(PART_H).append(portType).append(PART_H);
		return sb.toString();
	}
	
	/**
	 * 字符串转po类
	 * @param value
	 * @return
	 */
	public static SearchItem stringToSearchItem(String value){
		SearchItem item = null;  
        try{  
        	item = new SearchItem();
        	// String.split drops the trailing empty piece left by the final underscore. An empty
        	// contant still keeps its slot: A1_2__P_3_ yields five parts with an empty third one.
        	String[] varstr = value.split(PART_H);
        	item.shipId = varstr[0];
        	item.type = Integer.valueOf(varstr[1]);
        	item.setContant(varstr[2]);
        	item.portId = varstr[3];
        	item.portType = Integer.valueOf(varstr[4]);
        }catch(Exception e){  
        	item = null;
        }  
        return item;  
	}
}
