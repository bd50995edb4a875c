/*
 * Encodes and decodes text as UTF-8 Base64 through a lazily created shared instance. Both methods
 * return an empty string for empty input or on any failure.
 */
package com.torberix.util;

import android.text.TextUtils;

import it.sauronsoftware.base64.Base64;

public class CodecHelper {
	private static CodecHelper instance ;
	public static synchronized CodecHelper getInstance()
	{
		if(instance == null)
		{
			instance = new CodecHelper() ;
		}
		return instance ;
	}
	public CodecHelper()
	{
		
	}
	
	public String decode(String source)
	{
		String ret = "" ;
		try
		{
			if(TextUtils.isEmpty(source) == false)
			{
			
				// Turns spaces back into '+' before decoding, because form-style URL decoding
				// turns '+' into a space.
				source = source.replaceAll(" ", "+") ;
				ret = Base64.decode(source, "UTF-8") ;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace() ;
		}
		return ret ;
	}
	
	public String encode(String source)
	{
		String ret = "" ;
		try
		{
			if(TextUtils.isEmpty(source) == false)
			{
				ret = Base64.encode(source, "UTF-8") ;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace() ;
		}
		return ret ;
	}

}
