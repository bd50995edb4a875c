/*
 * Collects one chapter's page data: text appended piece by piece, a title, next and previous page
 * links, an image-page flag and a growing list of image links. translate is a standalone string
 * helper.
 */
package com.torberix.download;

/*
 * 章节内容：文本、标题、前后页链接与图片链接列表
 * */
public class ChapterContent {
	private String content = null;
	private boolean isImgPage = false;
	private String title;
	private String nextURL;
	private String prevURL;
	
	private String[] imgList ;
	
	public ChapterContent(){
		
	}
	
	/**
	 * 添加文本内容
	 */
	public void addTxtContent(String val){
		if( val == null )return;
		if( content == null )
			content = val;
		else
			content += val;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setTitle(String text){
		title=text;
	}
	
	public void setImgPage(boolean bimg){
		isImgPage=bimg;
	}
	
	public boolean isImgPage(){
		return isImgPage;
	}
	
	public String getContent(){
		return content;
	}
	
	public void setContent(String text ){
		content=text;
	}
	
	public String getNextURL() {
		return nextURL;
	}

	public void setNextURL(String nextURL) {
		this.nextURL = nextURL;
	}

	public String getPrevURL() {
		return prevURL;
	}

	public void setPrevURL(String prevURL) {
		this.prevURL = prevURL;
	}

	public static String translate(String tag,String val)
	{
		// tag is a regular expression and trailing empty pieces are dropped, so translate(",",
		// "ab,cd") gives "ba\ndc\n" while "ab," yields one piece and returns null.
		String[] arr = val.split(tag);
		StringBuilder sbval=new StringBuilder();
		if(arr.length>1)
		{
			for(int i=0;i<arr.length;i++)
			{
				for(int j=arr[i].length()-1;j>=0;--j)
				{
					sbval.append(arr[i].substring(j,j+1));
				}
				sbval.append("\n");
			}
			return sbval.toString();
		}
		return null;
	}
	/**
	 * 添加图片链接到图片链接列表
	 */
	public void setImgList(String imgPath) {
		if( imgList == null ){
			imgList = new String[1];
			imgList[0] = imgPath;
		}else{
			int length = imgList.length ;
			// Grows by exactly one slot per call, copying the old entries; getImgList stays null
			// until the first call.
			String[] newList = new String[length+1];
			System.arraycopy(imgList,0,newList,0,length);
			imgList = newList;
			imgList[length]=imgPath;
		}
	}

	/**
	 * 获取图片链接列表
	 */
	public String[] getImgList() {
		return imgList;
	}
	
}
