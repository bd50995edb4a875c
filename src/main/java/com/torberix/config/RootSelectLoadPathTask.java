/*
 * Runnable that passes its stored path, wrapped in a File, to the dialog's checkAndAddRoot; the
 * scheduler decides which thread runs it.
 */
package com.torberix.config;

import java.io.File;

class RootSelectLoadPathTask
  implements Runnable
{
  final RootSelectDialog dialog;
  final String path;

  RootSelectLoadPathTask(RootSelectDialog paramRootSelectDialog, String paramString)
  {
    this.dialog = paramRootSelectDialog;
    this.path = paramString;
  }

  public void run()
  {
    this.dialog.checkAndAddRoot(new File(this.path));
  }
}
