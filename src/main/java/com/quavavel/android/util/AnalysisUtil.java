/*
 * Decodes little-endian binary records from byte arrays and streams into Java values and into a
 * caller-supplied HashMap of named fields. The primitive readers take a buffer and an offset and
 * assemble bytes lowest-first. The record parsers call them in a fixed field order, advance a
 * local offset by each field's width, and return that offset as the count of bytes consumed. The
 * stream-based parsers wrap the InputStream in a DataInputStream and read exact lengths with
 * readFully, so a stream that ends early raises an EOFException.
 */
package com.quavavel.android.util;

import android.util.Log;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 二进制数据解码<br>
 */
public class AnalysisUtil{

		/**
		 * 取得指定字节的某一位是1还是0
		 * @param b 字节
		 * @param bitPosition  位数 0-7
		 * @return
		 */
		public static int getBit(byte b,int bitPosition){
			
			// Only the chosen bit survives the mask; for position 7 on a negative byte the
			// sign-extended value still yields 128, so the result is 1.
			int i = b & (1<<bitPosition);
			if(i <= 0){
				return 0;
			}else
				return 1;
		}

	
		/**
		 * 读取无符号1字节
		 * @param bBuf
		 * @param off
		 * @return
		 */
		public static int readByte(byte[] bBuf,int off){
			// Masking with 0xff undoes sign extension, so byte -1 becomes 255.
			return bBuf[off] & 0xff;
		}
		
		/**
		 * 读取无符号1字节
		 * @param bBuf
		 * @param off
		 * @return
		 */
		public static int readBoolean(byte[] bBuf,int off){
			// Returns the raw 0-255 value; any nonzero byte is not reduced to 1.
			return bBuf[off] & 0xff;
		}
		
		/**
		 * 读取无符号4字节
		 * @param bBuf
		 * @param off
		 * @return
		 */
		public static int readUInt32LE(byte[] bBuf,int off){
			// The byte at off is least significant and off+3 is most significant; for example, 01
			// 00 00 00 gives 1.
			return ((bBuf[off+4-1] & 0xff) << 24)|
						((bBuf[off+4-2] & 0xff) << 16)|
						((bBuf[off+4-3] & 0xff) << 8)|
						((bBuf[off+4-4] & 0xff) << 0);
		}
		
		/**
		 * 读取有符号4字节
		 * @param bBuf
		 * @param off
		 * @return
		 */
		public static int readInt32LE(byte[] bBuf,int off){
			
			long l = ((bBuf[off+4-1] & 0xff) << 24)|
							((bBuf[off+4-2] & 0xff) << 16)|
							((bBuf[off+4-3] & 0xff) << 8)|
							((bBuf[off+4-4] & 0xff) << 0);
			if(l >= (1l << 31))
				l = l - (1l << 32);
			
			return (int)l;
			
		}
	
		/**
		 * 读取无符号2字节
		 * @param bBuf
		 * @param off
		 * @return
		 */
		public static int readUInt16LE(byte[] bBuf,int off){
			// For example, bytes 34 12 give 0x1234 = 4660.
			return 	((bBuf[off+2-1] & 0xff) <<  8)|
						((bBuf[off+2-2] & 0xff) <<  0);
		}
		
		/**
		 * 读取有符号2字节
		 * @param bBuf
		 * @param off
		 * @return
		 */
		public static int readInt16LE(byte[] bBuf,int off){
			int v = ((bBuf[off+2-1] & 0xff) <<  8)|
							((bBuf[off+2-2] & 0xff) <<  0);
			// Values from 32768 up wrap into the negative range: FF FF reads as 65535 and becomes
			// -1.
			if(v >= 32768)
				v = v - 65536;
			return v;
		}
	
		/**
		 * 读取无符号8字节
		 * @param bBuf
		 * @param off
		 * @return
		 */
		public static long readUInt64LE(byte[] bBuf,int off){
			long h = ((long)((bBuf[off+3] & 0xff) <<24)|
						(long)((bBuf[off+2] & 0xff) <<16)|
						(long)((bBuf[off+1] & 0xff) << 8)|
						(long)((bBuf[off+0] & 0xff) << 0));
			// 低4字节按无符号处理
			h &= 0xffffffffl;
			long l = ((long)((bBuf[off+7] & 0xff) <<24)|
					(long)((bBuf[off+6] & 0xff) <<16)|
					(long)((bBuf[off+5] & 0xff) << 8)|
					(long)((bBuf[off+4] & 0xff) << 0));
			
			// Two multiplications by 65536 move the high word up 32 bits before the unsigned low
			// word is added; 01 00 00 00 01 00 00 00 gives 4294967297.
			l = l * 65536 * 65536;
			l += h;
			return l;
		}
	
		/**
		 * 读取有符号8字节
		 * @param bBuf
		 * @param off
		 * @return
		 */
		public static long readInt64LE(byte[] bBuf,int off){
			long h = (((bBuf[off+3] & 0xff) <<24)|
					((bBuf[off+2] & 0xff) <<16)|
					((bBuf[off+1] & 0xff) << 8)|
					((bBuf[off+0] & 0xff) << 0));
			// 低4字节按无符号处理
			h &= 0xffffffffl;
			long l = (((bBuf[off+7] & 0xff) <<24)|
				((bBuf[off+6] & 0xff) <<16)|
				((bBuf[off+5] & 0xff) << 8)|
				((bBuf[off+4] & 0xff) << 0));
			
			l = l * 65536 * 65536;
			l += h;
			return l;
		}
	
		/**
		 * 读取带2字节长度前缀的字符串 <br>
		 * @param bBuf 
		 * @param off
		 * @return
		 */
		public static String readUTF(byte[] bBuf,int off){
			// Each byte after the 2-byte length becomes one char in 0-255, with no multi-byte
			// decoding; 03 00 41 42 43 gives "ABC".
			int length = readUInt16LE(bBuf,off);
			int offlength = off+2;
			char[] bs = new char[length];
			char c = 0;
			for(int i=0;i<length; i++){
				c = (char)readByte(bBuf, offlength + i);
				bs[i] = c;
			}
			return String.valueOf(bs);
		}
		
		/**
		 * 从流中读取带2字节长度前缀的字符串 <br>
		 * @param in 
		 * @return
		 * @throws IOException 
		 */
		public static String readUTF(InputStream in) throws IOException{
			DataInputStream din = new DataInputStream(in);
			byte[] b = new byte[2];
			din.readFully(b);
			int length = readUInt16LE(b,0);
			// A zero length returns an empty string without reading further; otherwise the bytes
			// are decoded with the platform default charset.
			if(length > 0){
				if(length > 20){
					Log.e("","");
				}
				b = new byte[length];
				din.readFully(b);
				return new String(b);
			}else
				return "";
		}
		
		public static int analyseShipStaticsData(InputStream in,HashMap map) throws IOException, JSONException{
			int offset = 0;
			DataInputStream din = new DataInputStream(in);
			byte[] buf = new byte[8+4];
			din.readFully(buf);
			// Each of the four 2-byte dimensions is divided by 10 with integer division, so raw
			// 1234 is stored as 123.
			int length = readUInt16LE(buf,offset)/10;
			offset += 2;
			map.put("length", length);
			int beam = readUInt16LE(buf,offset)/10;
			offset += 2;
			map.put("beam", beam);
			int left = readUInt16LE(buf,offset)/10;
			offset += 2;
			map.put("left", left);
			int trail = readUInt16LE(buf,offset)/10;
			offset += 2;
			map.put("trail", trail);
			int imo = readUInt32LE(buf,offset);
			offset += 4;
			// IMO values of 0 or Integer.MAX_VALUE are stored as an empty string.
			String imoStr = (imo==0 || imo==Integer.MAX_VALUE) ? "" : Integer.toString(imo);
			map.put("imo", imoStr);
			
			buf = new byte[2];
			din.readFully(buf);
			offset+=2;
			//取得呼号
			int callSignLen = readUInt16LE(buf,0);
			// Only lengths 1 to 8 are read; any other length stores an empty callsign and takes no
			// payload bytes, so the next prefix is read straight after this one.
			if(callSignLen > 0 && callSignLen < 9){
				buf = new byte[callSignLen];
				din.readFully(buf);
				offset+=callSignLen;
				String callsign = new String(buf);
				map.put("callsign", callsign);
			}else{
				map.put("callsign", "");
			}
			
			buf = new byte[2];
			din.readFully(buf);
			offset+=2;
			//取得英文船名
			int shipEnNameLen = readUInt16LE(buf,0);
			// The same rule applies here with the accepted range 1 to 21.
			if(shipEnNameLen > 0 && shipEnNameLen < 22){
				buf = new byte[shipEnNameLen];
				din.readFully(buf);
				offset+=shipEnNameLen;
				String shipEnName = new String(buf);
				map.put("shipEnName", shipEnName);
			}else{
				map.put("shipEnName", "");
			}
			// The count is 16 when both strings are empty, and otherwise 16 plus their lengths;
			// for example, 16+5+10 = 31.
			return offset;
		}
		
		
		/**
		 * The record is 25 bytes: 4+4+2+2+2+2+1+8.
		 */
		public static int analyseShipDynamicData(byte[] buf,HashMap map) throws JSONException{
			int offset = 0;
			// Latitude and longitude are signed 32-bit integers passed unchanged to GeoPoint.
			int latitude = readInt32LE(buf,offset);
			offset += 4;
			int longitude = readInt32LE(buf,offset);
			offset += 4;
			
			//取得经纬度定位
			GeoPoint latLng = new GeoPoint(latitude,longitude);
			
			// Speed is stored as raw/514.0 (1028 gives 2.0), while course, heading and rot are
			// stored as raw/100.0 (9050 gives 90.5); only rot is signed, so FF FF gives -0.01.
			map.put("latLng", latLng);
			
			//取得航速
			double speed = readUInt16LE(buf,offset)/514.0;
			offset += 2;
			map.put("speed", speed);
			
			//取得航向
			double course = readUInt16LE(buf,offset)/100.0;
			offset += 2;
			map.put("course", course);
			
			//真航向
			double heading = readUInt16LE(buf,offset)/100.0;
			offset += 2;
			map.put("heading", heading);
			
			//取得转向角度
			double rot = readInt16LE(buf,offset)/100.0;
			offset += 2;
			map.put("rot", rot);
			
			//取得船舶状态
			int navStatus = buf[offset];
			offset++;
			map.put("navStatus", navStatus);
			
			//取得gps时间
			long lastTime = readInt64LE(buf,offset);
			offset += 8;
			map.put("lastTime", lastTime);
			// dataProvider 0 marks this full record; analyseShip_D_Data stores 1 for its shorter
			// form.
			map.put("dataProvider", 0);
			
			return offset;
		}
		
		/**
		 * The record is 20 bytes: position, speed, course, then an 8-byte time.
		 */
		public static int analyseShip_D_Data(byte[] buf,HashMap map) throws JSONException{
			int offset = 0;
			int latitude = readInt32LE(buf,offset);
			offset += 4;
			int longitude = readInt32LE(buf,offset);
			offset += 4;
			
			//取得经纬度定位
			GeoPoint latLng = new GeoPoint(latitude,longitude);
			
			// The layout matches the dynamic record up to course, but heading, rot and navStatus
			// are absent, so the time starts at offset 12.
			map.put("latLng", latLng);
			
			//取得航速
			double speed = readUInt16LE(buf,offset)/514.0;
			offset += 2;
			map.put("speed", speed);
			
			//取得航向
			double course = readUInt16LE(buf,offset)/100.0;
			offset += 2;
			map.put("course", course);
			
			//取得gps时间
			long lastTime = readInt64LE(buf,offset);
			offset += 8;
			map.put("lastTime", lastTime);
			map.put("dataProvider", 1);
			
			return offset;
		}
		
		/**
		 * Reads only position and the 8-byte time, 16 bytes in all, and stores no dataProvider
		 * entry.
		 */
		public static int analyse3MinTrackData(byte[] buf,HashMap map) throws JSONException{
			int offset = 0;
			int latitude = readInt32LE(buf,offset);
			offset += 4;
			int longitude = readInt32LE(buf,offset);
			offset += 4;
			
			// 取得经纬度定位
			GeoPoint latLng = new GeoPoint(latitude, longitude);
			map.put("latLng", latLng);

			// 取得gps时间
			long lastTime = readInt64LE(buf, offset);
			offset += 8;
			map.put("lastTime", lastTime);
			
			return offset;
		}
}
