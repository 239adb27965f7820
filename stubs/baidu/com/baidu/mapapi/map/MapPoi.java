/* Stand-in for the Baidu map SDK's base-map point of interest; the stand-in map draws none. */
package com.baidu.mapapi.map;

public class MapPoi {
}
