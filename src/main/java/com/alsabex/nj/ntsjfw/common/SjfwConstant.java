/*
 * Holds process-wide configuration and session state as static fields. These include carrier
 * server addresses and ports, the current ship id (CBID), status flags, the polling interval, and
 * the keys of the SharedPreferences file that stores the server address. Final fields are fixed
 * constants. The others start with the values shown, or with null or zero, and any code in the
 * process can reassign them.
 */
package com.alsabex.nj.ntsjfw.common;

import com.alibaba.fastjson.JSONObject;

/**
 * Mutable static fields shared across the process; SjfwService reads and writes SHZT, refreshTime
 * and elapsedTime from both its Timer thread and its main-thread Handler.
 */
public class SjfwConstant {

	/*电信*/
	public static final String DIANXIN_NET="电信";  
	public static String SJFW_URL_DXIP="203.0.113.1";    
	public static String SJFW_URL_DXDK="8080";
	
	public static  String SJFW_URL="";
	public static final String ZZBH_NTCZS="FZ01";
	public static  double MAX_ZDXS;
	public static  String KSBCZS;//是否开始报初始数据
	
	/**
	 * SjfwService copies this into its own cbId once, in onCreate, and uses it elsewhere as a
	 * suffix of cache types such as "ZFXX" and "HSJF".
	 */
	public static  String CBID;
	public static  String ZDID;
	public static  String sfgxFlag;//现在使用状态（在线离线）
	public static  String UPDATE_FLAG;
	public static  String KGBG;
	public static  String ZFXX;
	public static  String SBZT;
	public static  String SHZT;
	public static  String SFQYHS;//是否启用短信核实
	public static  String EJHZ;
	public static  String SFJRHS;
	public static  String SFQZGX;
	/**
	 * Holds milliseconds as decimal text because BackgroundTask parses it with Integer.parseInt.
	 * When it is null, BackgroundTask sets it to "3600000" if SHZT is "0" and to "30000"
	 * otherwise.
	 */
	public static  String refreshTime;//消息刷新频率 
	
	/**
	 * Names of the preferences file and of its keys for the server IP and port, which
	 * SjfwService.onCreate reads.
	 */
	public static final String SAVE_TAG_SERVER="SAVE_TAG_SERVER";
	public static final String SAVE_SERVER_IP="SAVE_SERVER_IP";
	public static final String SAVE_SERVER_PORT="SAVE_SERVER_PORT";
	
	public static final String SJFW_FHFW="/CallBackServlet";
	public static  String KJZF_URL="";
	public static final String SJFW_JFCG="RailwayPaymentAct.ebf";
	
	public static final String YZM_URL="";
	
	public static final int   MSG_INVALID=-99;
	public static final String PAGE_SIZE="8";    //查询分页数据
	/*移动*/
	public static  String  SJFW_URL_YDIP="203.0.113.2";
	public static  String  SJFW_URL_YDDK="8090";
	public static final String YIDONG_NET="移动";
	/**
	 * The URL ServiceUtil posts uploads and delete requests to.
	 */
	public static  String fileRequestUrl="";
	
	/*联通*/
	public static final String LITONG_NET="联通";

	public static  String YJKZID="2c9081ea364e14a001364e69da890009";
	public static final String  jzxlx="2c9081ea364e14a001364e753f600034";
	
	//当前船名船长
	public static  JSONObject SHIP_INFO=null;
	public static  String CMCH="";
	public static  double MAX_CS=5;
	public static final String ABC_KJZF="ABCKJ";
    public static final String ABC_WYZF="ABC";
    /**
     * Milliseconds since the last poll. BackgroundTask adds 30000 on each tick, and the value is
     * reset to 0 after a poll and by several push-message types.
     */
    public static int elapsedTime=0;
}
