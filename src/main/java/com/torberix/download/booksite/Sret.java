package com.torberix.download.booksite;

/**
 * All fields start as "" rather than null, so callers can compare them without null checks.
 */
public class Sret {
	//返回给调用者的参数：
	public String url;//给定的参数，实际访问的 url;
	public String root;//如果重定向,返回的重定向地址;
	public String html;//如果不是重定向,返回的是 html;
	public Sret(){
		url="";
		root="";
		html="";
	}
}
