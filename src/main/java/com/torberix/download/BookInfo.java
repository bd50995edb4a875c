/*
 * Holds one book's metadata and reading position as public fields and carries it between Android
 * components as a Parcelable. The Parcel order is the contract. The Parcel constructor reads the
 * fifteen fields in exactly the order writeToParcel writes them. Adding, removing or moving a
 * field must be done in both places, or every later field is read from the wrong slot.
 */
package com.torberix.download;

import android.os.Parcel;
import android.os.Parcelable;

public class BookInfo implements Parcelable{
	/**
	 * bookName and bookPath start null while the other strings start empty; Parcel string writes
	 * and reads keep a null as null.
	 */
	public String bookName = null;
	public String bookPath = null;
	public String author = "";
	public String lastupdate = "";
	public String version = "";
	public String lastdate = "";
	public int totalchapter = 0;
	public int currentchapter = 0;
	public int currentchapterindex= 0;
	public int currentchapterline = 0;
	public int currentposition = -1;
	public String content = "";
	public int status = 0;
	
	public String lastPageUrl="";
	public int lastPageSize=0;
	
	public BookInfo(){
		
	}
	public BookInfo(Parcel source){  
	    bookName = source.readString();  
	    bookPath = source.readString();  
	    author = source.readString();  
	    lastupdate = source.readString();  
	    version = source.readString();  
	    lastdate = source.readString();  
	    totalchapter = source.readInt();  
	    currentchapter = source.readInt();  
	    currentchapterindex = source.readInt();  
	    currentchapterline = source.readInt();  
	    currentposition = source.readInt();  
	    content = source.readString();  
	    status = source.readInt();  
	    lastPageUrl = source.readString();  
	    lastPageSize = source.readInt();  
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags) { 
		dest.writeString(bookName);  
	    dest.writeString(bookPath);  
	    dest.writeString(author);  
	    dest.writeString(lastupdate); 
	    dest.writeString(version); 
	    dest.writeString(lastdate); 
	    dest.writeInt(totalchapter);  
	    dest.writeInt(currentchapter);  
	    dest.writeInt(currentchapterindex);  
	    dest.writeInt(currentchapterline);  
	    dest.writeInt(currentposition);  
	    dest.writeString(content); 
	    dest.writeInt(status); 
	    dest.writeString(lastPageUrl); 
	    dest.writeInt(lastPageSize); 
	}
	
	/**
	 * Android looks up this static field by the name CREATOR when unparcelling; it builds
	 * instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new BookInfoCreator(); 
}
