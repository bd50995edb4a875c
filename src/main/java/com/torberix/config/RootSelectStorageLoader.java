/*
 * Runnable that marks the dialog as scanning and then passes the first existing directory among
 * /storage, /mnt and / to scanDirectory, with 0 as the second argument.
 */
package com.torberix.config;

import java.io.File;

class RootSelectStorageLoader
  implements Runnable
{
  final RootSelectDialog dialog;

  RootSelectStorageLoader(RootSelectDialog paramRootSelectDialog)
  {
    this.dialog = paramRootSelectDialog;
  }

  public void run()
  {
    this.dialog.scanning = true;
    File localFile = new File("/storage");
    if (!localFile.exists())
    {
      localFile = new File("/mnt");
      if (!localFile.exists())
      {
        localFile = new File("/");
        // If none of the three exists, run returns and scanning stays true.
        if (!localFile.exists())
          return;
      }
    }
    this.dialog.scanDirectory(localFile, 0);
  }
}
