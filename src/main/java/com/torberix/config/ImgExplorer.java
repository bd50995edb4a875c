/*
 * Lets the user pick an image file and returns its path to the calling activity as the "imagepath"
 * extra. The path comes either from browsing folders in a list or, through pickImageFromSystem,
 * from the system picker. The list starts at a folder passed in as "filepath", or else at a root
 * view of storage roots: the data directory's parent, primary external storage and other volumes.
 * browseDirectory and showDirectory refill the shared items list with an up-entry header followed
 * by subfolders and image files. currentPath and currentDirPath record what is shown and steer
 * goUp and header clicks. resolveFilePath and queryDataColumn turn a picked content or file URI
 * into a filesystem path.
 */
package com.torberix.config;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.R;
import com.torberix.download.BookTool;
import com.torberix.style.ExplorerActivityStyle;
import com.torberix.util.DateComparator;
import com.torberix.util.Logger;
import com.torberix.util.NameComparator;
import com.torberix.util.SizeComparator;
import com.torberix.util.StorageUtil;
import com.torberix.util.StorageVolume;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImgExplorer extends BaseListActivity {    
	/**
	 * Backing list for the adapter; cleared and refilled by showDirectory and showRootList, and
	 * read by position in onListItemClick, so it must match what the adapter shows.
	 */
	private List<FileItem> items = null;
	private FileListAdapter adapter;
	
	/**
	 * Raw list of StorageVolume entries from StorageUtil; null entries are skipped wherever it is
	 * read.
	 */
	private List storageVolumes;    
    private TextView titleView=null;
    
    /**
     * Parent of the folder being shown and target of the header row; null on the root list or when
     * the shown folder has no parent.
     */
    private String currentDirPath=null;
    /**
     * Folder being shown; null means the root list is on screen, which isRootPath counts as a
     * root.
     */
    private String currentPath=null;
    
    
    /**
     * Formats sizes with at least one integer digit and exactly one decimal.
     */
    DecimalFormat sizeFormat=new DecimalFormat("###0.0");    
    /**
     * Root entries offered on the root list; either may be null, and then its entry is left out.
     */
    private String dataDirPath=null;
    private String externalStoragePath=null;
    
    /**
     * Request code given to startActivityForResult by pickImageFromSystem.
     */
    private static final int ACTION_GET_IMAGE=1;
    
    /**
     * Sets externalStoragePath, storageVolumes and dataDirPath, which showRootList and isRootPath
     * read, so it runs before either.
     */
    private void loadStoragePaths(){
    	String state = Environment.getExternalStorageState();
		// Primary external storage is offered only while it is mounted.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			externalStoragePath = null;
		}
		storageVolumes = StorageUtil.getStorageVolumes(this.getApplicationContext());
		if (externalStoragePath != null) {
			if (storageVolumes != null) {
				for (int i = 0; i < storageVolumes.size(); i++) {
					StorageVolume ri = (StorageVolume) storageVolumes.get(i);
					if (ri != null) {

						// the primary storage is already listed as a volume
						if (ri.path.equals(externalStoragePath)) {							
							// Clearing it drops the separate sdcard entry so the root list does
							// not show the same folder twice; isRootPath still matches that folder
							// through the volume.
							externalStoragePath = null;
							break;
						} 		
					}
				}
			}
		}
		// The data root entry is the parent of the system data directory; any failure leaves it
		// null so that entry is omitted.
		try{
            File dataDir=Environment.getDataDirectory();
            dataDirPath=dataDir.getParentFile().getAbsolutePath();
        }catch(Exception e){
            e.printStackTrace();
            dataDirPath=null;
        }
    }
    
 
    
    /**
     * Stores the folder in the inherited lastFill so doLastFill can rebuild it, then lists it with
     * its parent as the up target.
     */
    private void browseDirectory(File f){
    	lastFill=f;    	
    	showDirectory(f.getParent(),f.getPath(),AppSettings.listBookFiles(f));
    }
    
    /**
     * Ends the activity with RESULT_OK and the path under "imagepath"; a null path is passed
     * through as is.
     */
    private void returnImagePath(String imgPath){

		Bundle bundle = new Bundle();
		bundle.putString("imagepath", imgPath);
		
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		this.setResult(android.app.Activity.RESULT_OK, mIntent);
		finish();
    }
    
    /**
     * dirPath becomes the header's target, browsePath the title and currentPath; a null browsePath
     * leaves the screen unchanged.
     */
    private void showDirectory(String dirPath,String browsePath,File[] fileList){
    	if(browsePath==null) return ;
		currentDirPath=dirPath;
		titleView.setText(browsePath);    		
		currentPath=browsePath;
		titleView.postInvalidate();
		if(items.size()>0){
			items.clear();
			adapter.notifyDataSetChanged();
			getListView().postInvalidate();
		}
		FileItem fi;
		fi=new FileItem();
		// The first row is always a header pointing at dirPath, which onListItemClick uses to step
		// back.
		fi.name=AareadApp.getResourceString(R.string.updir);
		fi.path=dirPath;	
		fi.isFile=false;
		fi.isHeader=true;
    	items.add(fi);

		
		if(fileList!=null){
			Comparator comp=null;
  	    	// The inherited selectedIndex picks the sort: 0 by name, 1 by size, 2 by date; any
  	    	// other value keeps the order listBookFiles returned.
  	    	if(selectedIndex==0){
  	    		comp=new NameComparator();
  	    		Arrays.sort(fileList, comp);
  			}else if(selectedIndex==1){
  				comp=new SizeComparator();
  				Arrays.sort(fileList, comp);
  			}else if(selectedIndex==2){
  				comp=new DateComparator();
  				Arrays.sort(fileList, comp);
  			}	    	
	    	
			for(File fld: fileList) {								
				// Hidden entries are skipped; folders are kept whatever their name, files only
				// when the lowercased name ends in one of the four image extensions. The row also
				// shows that lowercased name.
				if (!fld.isHidden()) {
					String name = fld.getName().toLowerCase();
					if(fld.isDirectory() || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {					
						fi=new FileItem();
						fi.name=name;
						fi.path=fld.getPath();
						fi.isFile=!fld.isDirectory();
						if(fi.isFile){
							// Under 600 KB shows in K, otherwise in M: 307200 bytes gives 300.0,
							// so "300.0K"; 1048576 bytes gives 1024, not under 600, so 1024/1024 =
							// "1.0M".
							double fsz=fld.length();
							fsz/=1024; //K
							if(fsz<600) fi.sizeText=sizeFormat.format(fsz)+"K";
							else{
								fsz/=1024;	//M
								fi.sizeText=sizeFormat.format(fsz)+"M";
							}					    			
							fi.dateText=BookTool.timeFormat("%F %H:%M", fld.lastModified());
						}	
						items.add(fi);
					}
			  }
			}
		}	
		// After the refill, selection and focus move to the first row.
		adapter.notifyDataSetChanged();
		adapter.setSelectedPosition(0); 
		getListView().invalidate();		
		getListView().requestFocus();
		getListView().requestFocusFromTouch();
		getListView().bringToFront();
		getListView().setSelection(0);
		getListView().setSelected(true);
		getListView().postInvalidate();
  	   	
    }
    
    /**
     * Lists the storage roots with no header row and clears both path fields, so isRootPath(null)
     * holds and the next back press finishes the activity.
     */
    private void showRootList()
    {
    	titleView.setText("");    	    	   
    	if(items.size()>0){
			items.clear();
			adapter.notifyDataSetChanged();					
		}
    	currentDirPath=null;    	
    	currentPath=null;
    	FileItem fi;
    	if(dataDirPath!=null){
    		fi=new FileItem();
    		fi.name=AareadApp.getResourceString(R.string.datadir);
    		fi.path=dataDirPath;
    		fi.isFile=false;
    		items.add(fi);  
    		adapter.notifyDataSetChanged();
    		getListView().postInvalidate();
    	}
    	
		if(this.externalStoragePath!=null){
			fi=new FileItem();
			fi.name=AareadApp.getResourceString(R.string.sdcard);			
			fi.path=externalStoragePath;
			fi.isFile=false;
	    	items.add(fi);
    		adapter.notifyDataSetChanged();
    		getListView().postInvalidate();
	    	
		}
		
		if(storageVolumes!=null){
			for (int i=0;i<storageVolumes.size();i++) {
  		    	StorageVolume ri = (StorageVolume) storageVolumes.get(i);
  		    	if (ri != null) {
  		    		fi = new FileItem();
  		    		fi.name = ri.label;
  		    		fi.path = ri.path;  		    		
  		    		fi.isFile = false;
  		    		items.add(fi);
  		    		adapter.notifyDataSetChanged();
  		    		getListView().postInvalidate();
  		    	}
  		    }	    	
			
		}	            
        	         		   		
    }
    
    /**
     * True for null (the root list) and for a path equal to a root entry; the match is by exact
     * string, so the same folder written differently, e.g. with a trailing slash, is not a root.
     */
    private boolean isRootPath(String pathName)
    {
    	if(pathName==null) return true;
    	if(pathName.equals(dataDirPath)) return true;
    	if(pathName.equals(externalStoragePath)) return true;
    	
		if(storageVolumes!=null){
			for (int i=0;i<storageVolumes.size();i++) {
  		    	StorageVolume ri = (StorageVolume) storageVolumes.get(i);
  		    	if (ri != null) {
  		    		if(ri.path.equals(pathName)) return true;
  		    	}
  		    }	    	
			
		}	            
    	
    	return false;
    }
    
    /**
     * Back navigation: inside a non-root folder it opens the parent, and does nothing if that
     * parent is no longer a folder; at a root folder, or when the parent is unknown, it shows the
     * root list; on the root list it finishes the activity.
     */
    private void goUp()
    {
    	if(currentDirPath!=null){
    		if(!isRootPath(currentPath)){
    			File fld=new File(currentDirPath);
        		if(fld.isDirectory()) browseDirectory(fld);  
        		return ;
    		}
    		
    	}else if(currentPath==null){
    		this.finish();
    		return;
    	}
    	
    	showRootList();
       	         		   		
    }
    
    /**
     * Opens the system picker for openable images; the reply arrives in onActivityResult.
     */
    final void pickImageFromSystem() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		i.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(i, ACTION_GET_IMAGE);
	}

    
    @SuppressLint("NewApi")
	public String resolveFilePath(final Context context, final Uri uri) {
        final boolean kitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // DocumentProvider
        if (kitkat && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Ids look like "primary:DCIM/a.jpg", which gives the external storage folder +
                // "/DCIM/a.jpg"; ids for other volumes fall through to null.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }

            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                Uri basicUri = Uri.parse("content://downloads/public_downloads");

                // A "raw:" id carries the file path itself; other ids that are not numbers are
                // queried through the document URI directly.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                }
                try {
                    return queryDataColumn(context, ContentUris.withAppendedId(basicUri, Long.valueOf(id)), null, null);
                } catch (NumberFormatException e) {
                    return queryDataColumn(context, uri, null, null);
                }
            }

            // MediaProvider
            else if (isMediaDocument(uri)) {
                String docId  = DocumentsContract.getDocumentId(uri);
                // For "image:37" the images table is queried with _id=37; the prefix chooses the
                // image, video or audio table.
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri basicUri = null;

                if ("image".equals(type)) {
                    basicUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    basicUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    basicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                
                return queryDataColumn(context, basicUri, selection, selectionArgs);
            }
        }
        else  if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Returns the _data value of the first matching row, or null when the query gives no cursor or
     * no rows; the finally block closes the cursor even when the lookup throws, and a missing
     * column throws from getColumnIndexOrThrow.
     */
    public String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;

        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
	
	 /**
	  * Used below SDK 19. The cursor is closed only when it has a first row.
	  */
	 public String getDataPathFromUri(Uri uri){
    	String[] projection = { MediaStore.Images.Media.DATA };
        
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String imgPath=null;            
        if(cursor!=null && cursor.moveToFirst()){                
            int colIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);                
            imgPath = cursor.getString(colIdx);                
            cursor.close();            
        }
        return imgPath;
    }

	   /**
	    * Each of these three tests compares the URI's authority with one system provider's
	    * authority.
	    */
	   public boolean isExternalStorageDocument(Uri uri) {
	        return "com.android.externalstorage.documents".equals(uri.getAuthority());
	   }

	   public boolean isDownloadsDocument(Uri uri) {
	        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	   }

	   public boolean isMediaDocument(Uri uri) {
	        return "com.android.providers.media.documents".equals(uri.getAuthority());
	   }

	 
	@Override
	protected void doLastFill() {
		if(lastFill!=null) {
			showDirectory(lastFill.getParent(),lastFill.getPath(), AppSettings.listBookFiles(lastFill));			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the explorer open.
		if (resultCode == RESULT_OK) {
            try {
            	// A null intent or URI throws here and is swallowed by the catch below.
            	Uri mUri = data.getData();
            	String chosenImagePath = mUri.getPath();
            	// SDK 19 and above go through document-URI resolution. Older versions query the
            	// _data column directly. Any exception drops the result, and the activity stays
            	// open.
            	if(Build.VERSION.SDK_INT>=19){
            		chosenImagePath=resolveFilePath(this, mUri);
            	}else{
            		chosenImagePath=getDataPathFromUri(mUri);
            	}
            	Logger.info("chose file "+chosenImagePath);				
            	returnImagePath(chosenImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The theme is applied before super.onCreate so it affects the inflated layout.
    	AppSettings.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explorer);
        ExplorerActivityStyle.apply(this, getWindow());
        AppSettings.applyActivitySettings(this, ExplorerActivityStyle.lightStatus);
    	

        // items and adapter are created before any listing method runs, since those write to both.
        items=new ArrayList<FileItem>();
		adapter=new FileListAdapter(this, R.layout.file_item_icon, items);
		this.setListAdapter(adapter);
		    	
    	this.loadStoragePaths();      
   	          
        // shows the current path
        titleView=(TextView)this.findViewById(2131558588);    	       
        
        TextView button=(TextView)this.findViewById(R.id.title);
    	button.setText(AareadApp.getResourceString(R.string.img_explorer));
    	
        ImageButton btn=(ImageButton)this.findViewById(R.id.close);
        btn.setOnClickListener(new ImgExplorerCloseListener(this));
        btn=(ImageButton)this.findViewById(R.id.configsort);
		btn.setOnClickListener(new ImgExplorerSortListener(this));
	
        Button doneButton=(Button)this.findViewById(R.id.dirdone);doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(new ImgExplorerRefreshListener(this));
         
        // The caller's "filepath" extra picks the start folder; null falls back to
        // AppSettings.sdcardRoot, and "/" or a folder that does not exist opens the root list.
        Bundle extras = getIntent().getExtras(); 
        String path = extras.getString("filepath"); 
        if(path==null) path=AppSettings.sdcardRoot;
		if(!path.equals("/")){
    		File fld=new File(path);   
    		if(fld.exists()){
    			browseDirectory(fld);
    			return;
    		}
		}
        showRootList();        
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; only the first down event of a press moves up, so holding the
		// key does not climb several levels.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction()==KeyEvent.ACTION_DOWN
	                && event.getRepeatCount()==0 ) {			
				goUp();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
     
     // The header of a root folder leads to the root list rather than above the storage root.
     if(items.get(position).isHeader && isRootPath(currentPath)){
    	 	this.showRootList();
     }else{
    	try{
    		// A header whose path is null (a folder with no parent) makes new File throw, and the
    		// catch then shows the root list.
    		File file=new File(items.get(position).path);
    		if (file.isDirectory()) {     			
    			browseDirectory(file);                         
    		}else{
    			String filename=file.getPath().toLowerCase();
    			// Only image files end the activity; other files are ignored.
    			if(filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png") || filename.endsWith(".gif")){
    				
    				returnImagePath(file.getPath());
    			}
    		}							
    	}catch(Exception e){
    		this.showRootList();  
    	} 
     } 
   }
    
    
}
