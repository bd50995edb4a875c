/*
 * Handler that passes each RootItem sent in a message with what 0 to the dialog's addItem, on the
 * thread of the looper it was created with; other messages are ignored.
 */
package com.torberix.config;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class RootSelectHandler extends Handler
{
  /**
   * Weak, so a pending message does not keep the dialog alive; once the dialog is collected, get
   * returns null and the resulting exception is caught and printed.
   */
  WeakReference dialogRef;

  RootSelectHandler(RootSelectDialog paramRootSelectDialog)
  {
    this.dialogRef = new WeakReference(paramRootSelectDialog);
  }

  public void handleMessage(Message paramMessage)
  {
    RootSelectDialog localRootSelectDialog = (RootSelectDialog)this.dialogRef.get();
    if (paramMessage.what == 0)
      try
      {
        localRootSelectDialog.addItem((RootItem)paramMessage.obj);
        return;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
  }
}
