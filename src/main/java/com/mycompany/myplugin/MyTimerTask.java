/*
 * Timer task that keeps a given File in a package-visible field; its run method has an empty body.
 */
package com.mycompany.myplugin;

import java.io.File;
import java.util.TimerTask;

class MyTimerTask extends TimerTask {
	File f ;
	
	 public MyTimerTask(File f)
	 {
		this.f = f;
	 }
	  

	  @Override
	  public void run() {
	  }
  }
