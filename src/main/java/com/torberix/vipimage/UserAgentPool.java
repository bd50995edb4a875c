/*
 * Holds a static list of browser user-agent strings and hands out a random one. loadUserAgents
 * fills the list from the ie.txt asset, one trimmed non-empty line per entry, and appends two
 * built-in strings if reading fails. randomUserAgent seeds the list with those same two strings
 * when it was never created.
 */
package com.torberix.vipimage;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class UserAgentPool {
	private static ArrayList userAgents;
    
    public static String randomUserAgent(){
    	if(userAgents == null){
    		userAgents = new ArrayList<String>();
    		userAgents.add("Mozilla/5.0(compatible;MSIE9.0;WindowsNT6.1;Trident/5.0");
    		userAgents.add("Mozilla/5.0 (Windows NT 6.1; rv:6.0) Gecko/20110814 Firefox/6.0");
    	}
    	int size = userAgents.size();
        Random random = new Random();
        int index = random.nextInt(size);
        try{
        	return (String)userAgents.get(index);
        }catch(Exception e){
        	
        }
        return "Mozilla/4.0 (compatible; MSIE 6.1; Windows XP)";
    }
    
    public static void loadUserAgents(Context act){
    	if(userAgents == null){
    		userAgents = new ArrayList<String>();
    	}else{
    		// Reloading clears earlier entries, so the asset's lines replace, rather than add to,
    		// the current pool.
    		userAgents.clear();
    	}
    	try{
    		InputStream is = act.getAssets().open("ie.txt");
        	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        	String s = null;
        	while((s = reader.readLine())!=null){
        		s = s.trim();
        		if(s.length()>0){
        			userAgents.add(s);
        		}
        	}
        	reader.close();
        	is.close();
        	
    	}catch(Exception e){
    		userAgents.add("Mozilla/5.0(compatible;MSIE9.0;WindowsNT6.1;Trident/5.0");
    		userAgents.add("Mozilla/5.0 (Windows NT 6.1; rv:6.0) Gecko/20110814 Firefox/6.0");
    		e.printStackTrace();
    	}
    }
}
