/*
 * Copies a book directory under AppSettings.appPath to a new name, asking for another name first
 * when the target already exists. prepareBookDir is the entry point: a free name starts a
 * CopyBookTask right away, while a taken name opens showRenameDialog, whose buttons are handled by
 * CreateFolderListener and FinishDialogListener. copyDirectory does the recursive file copy and
 * reports each file through sendMessage, which posts a Bundle to the BookMoverHandler made in the
 * constructor. dismissAndFinish drops that handler before closing the dialog and the Activity, so
 * later sendMessage calls do nothing. The context is cast to Activity, so it must be one.
 */
package com.torberix.readbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BookMover {

	/**
	 * Created in the constructor and set to null by dismissAndFinish; sendMessage checks for null,
	 * so progress posted after finishing is dropped.
	 */
	private Handler handler;
	private Context context;
	/**
	 * Built once in the constructor as a cancelable spinner; within this class it is only
	 * dismissed, in dismissAndFinish.
	 */
	ProgressDialog progressDialog = null;
	
	public BookMover(Context context) {
		this.context = context;
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setMessage(AareadApp.getResourceString(R.string.coping_book));
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setCancelable(true);
		this.handler = new BookMoverHandler(this);
	}
	
	/**
	 * Pending messages are removed and the handler dropped before the dialog is dismissed, so no
	 * queued progress update arrives after it has closed.
	 */
	final void dismissAndFinish() {
		
		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
			this.handler = null;
		}
		
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		((Activity) this.context).finish();
	}
	
	/**
	 * The text goes under the key "msg" and the id under "msgid"; any exception while posting is
	 * swallowed, so progress reporting never stops a copy.
	 */
	void sendMessage(int id,String text) {
		try {
			if(handler != null) {
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("msg", text);
				bundle.putInt("msgid", id);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * The target is resolved under appPath with a trailing separator; for dirName "Tales" this is
	 * appPath + "/Tales/".
	 */
	final void prepareBookDir(String dirName) {
		
		String bookDir = AppSettings.appPath + File.separator + dirName + File.separator;

		File file = new File(bookDir);
		if(file.exists()) {
			showRenameDialog(dirName);
		} else {
			this.sendMessage(ProgressDialog.STYLE_SPINNER, AareadApp.getResourceString(R.string.coping_book));
			// Arguments are ordered source, then destination, matching the parameter order of
			// copyBookDir.
			new CopyBookTask(this).execute(new String[] { "cache/temp", dirName });
		}
	}
	
	/**
	 * Both names are resolved under appPath; the success flag from copyDirectory is discarded.
	 */
	void copyBookDir(String oldDirName, String dirName) {
		String sourceDir = AppSettings.appPath + File.separator + oldDirName + File.separator;
		String destDir = AppSettings.appPath + File.separator + dirName + File.separator;
		copyDirectory(sourceDir, destDir);
	}

	/**
	 * Suggests "<name>_<n>" for n from 1 to 99, taking the first one with no directory. If "Tales"
	 * and "Tales_1" exist, the suggestion is "Tales_2"; if all 99 exist, "Tales_99" is suggested
	 * anyway.
	 */
	final void showRenameDialog(String dirName) {
		
		String newDirName = dirName;
		
		// find the first free "<name>_<n>" directory to suggest
		for (int i = 1; i < 100; i++) {
			newDirName = dirName + "_" + i;

			String bookDir = AppSettings.appPath + File.separator + newDirName + File.separator;

			File file = new File(bookDir);
			if(!file.exists()) {
				break;
			}
		}
		
		EditText editText = new EditText(context);
		String message = "《"+dirName+"》"+ AareadApp.getResourceString(R.string.other_dir_exist_need_give_another);
		
		editText.setText(newDirName);
		
		// The listener gets the EditText, whose text the user may change from the suggestion
		// before confirming.
		DialogInterface.OnClickListener createListener = new CreateFolderListener(this,editText);
		DialogInterface.OnClickListener finishListener = new FinishDialogListener(this);
		
		new AlertDialog.Builder(context)
		.setTitle(AareadApp.getResourceString(R.string.whether_create_resource))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(editText)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(AareadApp.getResourceString(R.string.ensure), createListener)
		.setNegativeButton(AareadApp.getResourceString(R.string.cancel), finishListener)
		.show();
	}
	
	/**
	 * Returns true only when no exception occurs; results of the recursive calls are ignored. A
	 * trailing separator on oldPath is handled so child paths never contain a doubled separator.
	 */
	private boolean copyDirectory(String oldPath, String newPath) {
		boolean result = false;
		try {
			(new File(newPath)).mkdirs();
			
			File oldDir = new File(oldPath);
			String[] fileStates = oldDir.list();
			File tempFile;
			
			for (int i = 0; i < fileStates.length; i++) {
				
				if (oldPath.endsWith(File.separator)) {
					tempFile = new File(oldPath + fileStates[i]);
				} else {
					tempFile = new File(oldPath + File.separator + fileStates[i]);
				}
				
				if (tempFile.isFile()) {
					FileInputStream inputStream = new FileInputStream(tempFile);
					FileOutputStream outputStream = new FileOutputStream(newPath + "/"+ (tempFile.getName()).toString());
					
					this.sendMessage(ProgressDialog.STYLE_SPINNER,AareadApp.getResourceString(R.string.copying_file)+tempFile.getName());
					
					// Files are copied in 5120-byte chunks; writing only length bytes keeps the
					// last, shorter chunk from being padded.
					byte[] buffer = new byte[1024 * 5];
					
					int length;
					
					while ((length = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, length);
					}
					
					outputStream.flush();
					outputStream.close();
					inputStream.close();
				}
				
				if (tempFile.isDirectory()) {
					copyDirectory(oldPath + "/" + fileStates[i], newPath + "/" + fileStates[i]);
				}
				
			}
			result = true;
		} catch (Exception e) {
			
		}
		return result;
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick one of the two buttons. "no_saved"
	 * maps to CancelDialogListener and "already_saved" to SaveConfirmListener, which gets the
	 * callback and dirName.
	 */
	public void showSaveDialog(String dirName,OnSaveCallback callback) {
		new AlertDialog.Builder(context)
		.setTitle(AareadApp.getResourceString(R.string.package_book))
		.setMessage(AareadApp.getResourceString(R.string.whether_save_book_after_package))
		.setCancelable(false)
		.setPositiveButton(AareadApp.getResourceString(R.string.no_saved),new CancelDialogListener(this))
		.setNeutralButton(AareadApp.getResourceString(R.string.already_saved), new SaveConfirmListener(this,callback,dirName))
		.show();
	}

	/**
	 * Passed to SaveConfirmListener by showSaveDialog.
	 */
	public interface OnSaveCallback {
		public void onSaveChosen();
	}
}
