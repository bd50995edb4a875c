/*
 * Rebuilds BookInfo objects from a Parcel, and allocates empty BookInfo arrays, on behalf of
 * BookInfo.CREATOR.
 */
package com.torberix.download;

import android.os.Parcel;
import android.os.Parcelable;

final class BookInfoCreator implements Parcelable.Creator { 
	   public BookInfo createFromParcel(Parcel source) { 
	    return new BookInfo(source);  
	   } 

	   public BookInfo[] newArray(int size) { 
	    
	    return new BookInfo[size]; 
	   }

	}
