/*
 * Measures how alike two texts are from their Chinese characters. Each character in the range
 * U+4E00 to U+9FA5 is mapped to its GB2312 position. The map keeps a pair of counts for each
 * position, one per text. The result is the cosine of the two count vectors.
 */
package com.torberix.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class TextSimilarity {

	/**
	 * Cosine similarity of the Chinese character frequencies of two texts,
	 * one dimension per GB2312 character position.
	 */
	public static double cosineSimilarity(String sDoc, String tDoc)
	{
		// A null, empty or whitespace-only text throws NullPointerException instead of returning a
		// score.
		if (sDoc == null || sDoc.trim().length() <= 0 || (tDoc == null)||tDoc.trim().length() <= 0)
		{
			throw new NullPointerException(" the Document is null or have not cahrs!!");
		}

		Map<Integer,int[]> algorithmMap = new HashMap<Integer,int[]>();
		for (int i =0; i < sDoc.length(); i ++)
		{
			char d1 = sDoc.charAt(i);
			if(isChineseChar(d1))
			{
				int charIndex = toGb2312Index(d1);
				if(charIndex != -1)
				{
					int[] fq = algorithmMap.get(charIndex);
					if(fq != null && fq.length == 2)
					{
						fq[0] ++;
					}
					else {
						fq = new int[2];
						fq[0] = 1;
						fq[1] = 0;
						algorithmMap.put(charIndex, fq);
					}
				}
			}

		}
		for (int i =0; i < tDoc.length(); i ++)
		{
			char d2 = tDoc.charAt(i);
			if(isChineseChar(d2))
			{
				int charIndex = toGb2312Index(d2);
				if(charIndex != -1)
				{
					int[] fq = algorithmMap.get(charIndex);
					if(fq != null && fq.length == 2)
					{
						fq[1] ++;
					}
					else {
						fq = new int[2];
						fq[0] = 0;
						fq[1] = 1;
						 algorithmMap.put(charIndex, fq);
					}
				}
			}
		}

		double sqdoc1 = 0;
		double sqdoc2 = 0;  
		double denominator = 0;
		int[] c ;
		for (Object temp: algorithmMap.keySet())
		{
			c = algorithmMap.get(temp);
			denominator += c[0]*c[1];
			sqdoc1 += (c[0]*c[0]);
			sqdoc2 += (c[1]*c[1]);
		}
		
		// For example, "中中文" against "中文" gives the vectors (2,1) and (1,1), so the result is 3 /
		// sqrt(5*2), about 0.949. If either text has no mapped characters, the result is 0/0,
		// which is NaN.
		return denominator / Math.sqrt(sqdoc1*sqdoc2);
	}
	public static boolean isChineseChar(char c) {
		if( c >= '\u4e00' && c <= '\u9fa5'){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The position is the zero-based row times 94 plus the zero-based column, both counted from
	 * 0xA1. For example, bytes 0xB0 0xA1 give 15*94 + 0 = 1410. Characters GB2312 cannot encode
	 * become a single replacement byte, so -1 is returned.
	 */
	public static short toGb2312Index(char ch)
	{
		try
		{
			byte[] bytes = Character.toString(ch).getBytes("GB2312");
			if(bytes.length != 2)
			{
				return -1;
			}
			return (short) ((((bytes[0] &0x00FF) - 0xa1) * 94) +
					((bytes[1] &0x00FF) - 0xa1));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return -1;
		}
	}
}
