/*
 * Runs parser.dostop() on its own thread, printing any exception instead of propagating it.
 */
package com.torberix.download.booksite;

class ParseStopThread extends Thread{
	final BaseBookParse parser;

	ParseStopThread(BaseBookParse parser) {
		this.parser = parser;
	}

	@Override
	public void run() {
		try {
			parser.dostop();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
