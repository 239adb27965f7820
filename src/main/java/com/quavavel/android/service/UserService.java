/*
 * Logs a user in on a background thread in four HTTP steps: Login returns a session id, GetToken
 * returns a web key and the ship server address, a binary login to that server fills clientCode,
 * sCode and the power fields, and GetAISPower fills the satellite fields. Results go to the
 * caller's Handler as message codes: 0 success, 1 failure, 5 over the member limit, 6 an extra
 * satellite notice. shipHasOBC and hasOBCPower then read the satellite fields and compare
 * orbexServiceTime with CacheManager.serviceTime.
 */
package com.quavavel.android.service;

import android.os.Handler;
import android.util.Log;

import com.quavavel.android.util.AnalysisUtil;
import com.quavavel.android.util.MyUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UserService {
	public String userName;
	public String password;
	private Handler getTokenHandler;//需在UI线程创建
	public int clientCode;
	public String sid;
	public static boolean isLogin=false;
	public static int sCode = 0;
	public static int userPower;
	public static int maxCustomerNumber;
	public String familyShipId="";//卫星指定会员船舶Id
	public String familyShipCustomName="";//卫星指定船舶名称
	public int satellitePower=0;//能否查看卫星 0:免费用户 1:指定船舶查看卫星最后报告位置 2:可查看所有船舶卫星最后报告位置 3:可查看所有船舶卫星历史轨迹以及最后报告位置
	public long orbexServiceTime=0;//卫星服务到期时间

	private UserService(){
	}

	/**
	 * The handler is stored before the thread starts, because the worker reports through it. A
	 * password longer than 12 characters is cut to its first 12.
	 */
	public void login(Handler getTokenHandle,String username,String pwd){
		getTokenHandler=getTokenHandle;
		userName=username;
		if((pwd!=null)&&(pwd.length()>12)){
			pwd=pwd.substring(0, 12);
		}
		password=pwd;
		new Thread(getTokenRunnable).start();  
	}
	private Runnable getTokenRunnable=new Runnable(){  
		public void run() {  
			// 已发出登录成功后，卫星设置的失败不再报告登录失败
			boolean loginSent=false;
			HttpClient httpclient = new DefaultHttpClient();
			try{
				//1.获取sessionId
				HttpGet httpget = new HttpGet();
				// String.valueOf turns a null name or password into the text "null" before it is
				// encoded.
				String strUrl=ConstManage.webServerIp+"/MobileHtml5/service.aspx?cmd=Login&UserName="+URLEncoder.encode(String.valueOf(userName), "UTF-8")+"&Password="+URLEncoder.encode(String.valueOf(password), "UTF-8")+"&Remember=1";
				httpget.setURI(new URI(strUrl));
				HttpResponse response =  httpclient.execute(httpget);
				StringBuffer sb=new StringBuffer();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent() ));
				String line = reader.readLine();
				while (line != null) {               // 读取数据
					sb.append(line);
					line = reader.readLine();
				}
				sid=sb.toString();
				// An empty body means the login was refused: the worker posts 1 and returns, and
				// finally still shuts down the client.
				if("".equals(sid)){
					getTokenHandler.sendEmptyMessage(1);
					return;
				}
				//2.根据sessionId获取WebKey,船舶服务地址
				String webKey="";
				String host ="";
				String port="";
				String parStr="";
				strUrl=ConstManage.webServerIp+"/MobileHtml5/service.aspx?cmd=GetToken&sid="+sid;//获取
				httpget.setURI(new URI(strUrl));
				response =  httpclient.execute(httpget);
				sb=new StringBuffer();
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent() ));
				line =reader.readLine();
				while (line != null) {               // 读取数据
					sb.append(line);
					line = reader.readLine();
				}
				String userSetting=sb.toString();
				// Bodies of 40 characters or fewer are skipped, which leaves webKey empty and
				// shipServerIP at its earlier value. With fewer than five ';' parts, indexing
				// throws and the catch posts 1.
				if(userSetting.length()>40){
					String[] userset=userSetting.split(";");
					webKey=userset[1];
					host =userset[2].replace("ship.host=", "");
					port =userset[3].replace("ship.port=", "");
					parStr=userset[4].replace("ship.obj=", "");
					ConstManage.shipServerIP ="http://"+host+":"+port+parStr;
				}
				//3.根据WebKey进行app登录
				strUrl=ConstManage.shipServerIP+"?enc=0&cmd=120&clientCode="+clientCode+"&webKey="+webKey+"&clienttype=1";
				httpget.setURI(new URI(strUrl));
				response =  httpclient.execute(httpget);	
				InputStream bis = response.getEntity().getContent();
				byte[] loginRespon=new byte[100];
				int readLen=0,len;
				// Reads until the 100-byte buffer is full or the stream ends, since a single read
				// may return fewer bytes.
				while(readLen<loginRespon.length&&(len=bis.read(loginRespon,readLen,loginRespon.length-readLen))!=-1){
					readLen+=len;
				}
				// 释放连接，下一个请求才能复用httpclient
				bis.close();
				int index=0;
				//包判断需要进行此项操作
				AnalysisUtil.readUInt32LE(loginRespon, index);
				index+=4;
				int code=AnalysisUtil.readUInt16LE(loginRespon, index);
				if(code==0){
					index+=2;
					// After code at offset 4 comes clientCode at 6, sCode at 10, userPower at 14
					// and maxCustomerNumber at 15. Those last two are Java bytes, so values above
					// 127 come out negative.
					clientCode=AnalysisUtil.readUInt32LE(loginRespon, index);
					index+=4;
					sCode=AnalysisUtil.readInt32LE(loginRespon, index);
					index+=4;
					userPower=loginRespon[index];
					index+=1;
					maxCustomerNumber=loginRespon[index];
					index+=1;
					// The two 8-byte values at offsets 16 and 24 are read and discarded.
					AnalysisUtil.readUInt64LE(loginRespon, index);
					index+=8;
					AnalysisUtil.readUInt64LE(loginRespon, index);
					// Success is posted before the satellite step; loginSent keeps a later failure
					// from also posting 1.
					getTokenHandler.sendEmptyMessage(0);
					loginSent=true;
					//4.获取会员卫星设置
					strUrl=ConstManage.webServerIp+"/MobileHtml5/service.aspx?cmd=GetAISPower&sid="+sid;//获取
					httpget.setURI(new URI(strUrl));
					response =  httpclient.execute(httpget);
					sb=new StringBuffer();
					reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent() ));
					line =reader.readLine();
					while (line != null) {               // 读取数据
						sb.append(line);
						line = reader.readLine();
					}
					JSONObject jsonobj=new JSONObject(sb.toString());
					if(jsonobj==null){
						familyShipCustomName ="";
						familyShipId="-1";
						satellitePower=0;
						orbexServiceTime=0;
					}else{
						familyShipCustomName =jsonobj.getString("CustomShipName");
						familyShipId=jsonobj.getString("KinshipMMSI");
						// ServiceType minus one gives the levels described on satellitePower, so a
						// ServiceType of 3 gives level 2.
						satellitePower=jsonobj.getInt("ServiceType")-1;
						String htEndDate=jsonobj.getString("EndTime");
						int htLoseTime=0;
						Date htTime = MyUtil.stringToDate(htEndDate,"yyyy-MM-dd");
						if (htTime != null) {
							// Converts to seconds since the epoch as an int, matching
							// MyUtil.getNowTime in the comparison below; an unparsable date leaves
							// 0.
							htLoseTime = (int) (htTime.getTime() / 1000);
						}
						int serverTime=jsonobj.getInt("ServiceStatus_Mobile");
						if(serverTime==0){//万战
							int nowTime= MyUtil.getNowTime();
							// Posts 6 only when ServiceStatus_Mobile is 0, the level is nonzero
							// and EndTime is still in the future.
							if((satellitePower!=0)&&(htLoseTime>nowTime)){
								getTokenHandler.sendEmptyMessage(6);
							}
						}
						String endDate=jsonobj.getString("EndTime_Mobile");
						Date endTime = MyUtil.stringToDate(endDate,"yyyy-MM-dd");
						if (endTime != null) {
							// If EndTime_Mobile does not parse, orbexServiceTime keeps its
							// previous value.
							orbexServiceTime =(int) (endTime.getTime() / 1000);
						}
					}
				}else if(code==5){//超过最大会员数量
					getTokenHandler.sendEmptyMessage(5);
				}else{
					getTokenHandler.sendEmptyMessage(1);
				}
			}catch(Exception ex){
				Log.e("getTokenHandler", ex.toString());
				// After success has been posted, an exception is only logged.
				if(!loginSent){
					getTokenHandler.sendEmptyMessage(1);
				}
			}finally{
				httpclient.getConnectionManager().shutdown();
			}
		}
	};

	private static volatile UserService instance = null;  

	public static UserService getInstance() {  
		if (instance == null) {  
			instance = new UserService();   
		}  
		return instance;  
	}
	/**
	 * Needs an unexpired orbexServiceTime; if CacheManager.serviceTime is unset, it is first set
	 * to now. Level 1 grants only the ship whose mmsi equals familyShipId, levels 2 and 3 grant
	 * every ship, and any other level grants none.
	 */
	public boolean shipHasOBC(String mmsi){
		boolean hasOBC=false;	
		if(CacheManager.serviceTime==0){
			CacheManager.serviceTime = MyUtil.getNowTime();
		}
		if((orbexServiceTime!=0)&& (orbexServiceTime>=CacheManager.serviceTime)){
			switch(satellitePower){
			case 0:
				break;
			case 1:
				if(mmsi!=null&&mmsi.equals(familyShipId))
					hasOBC=true;
				break;
			case 2:
			case 3:
				hasOBC=true;
				break;
			}	
		}
		return hasOBC;
	}
	/**
	 * Same expiry check as shipHasOBC, but here only levels 2 and 3 count, so a single assigned
	 * ship (level 1) returns false.
	 */
	public boolean hasOBCPower(){
		boolean hasOBC=false;
		if(CacheManager.serviceTime==0){
			CacheManager.serviceTime = MyUtil.getNowTime();
		}
		if((orbexServiceTime!=0)&& (orbexServiceTime>=CacheManager.serviceTime)){
			switch(satellitePower){
			case 0:
			case 1:
				break;
			case 2:
			case 3:
				hasOBC=true;
				break;
			}
		}
		return hasOBC;
	} 
}
