/*
 * Static, reassignable settings that WebServiceRequest reads for the SOAP endpoint's host, port,
 * timeout and namespace.
 */
package com.alsabex.nj.androidFramework.net;

public class NetConfiguration {
	public static String ServerIP = "172.16.5.161";
	public static String PortNumber = "7113";
	public static int Timeout       =10*1000;
	
	//webservice相关设置
	public static String WebServiceNamespace="http://inter.service.cmsjjr.nj.alsabex.com/";
}
