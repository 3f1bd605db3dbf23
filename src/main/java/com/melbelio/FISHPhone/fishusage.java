package com.melbelio.FISHPhone;

/**
 * The usage information screen opened from fishwarn; back opens fishwarn again.
 */
public class fishusage extends fishtapp {
	public fishusage() {
		super(R.layout.fishusage, R.id.usagebackbtn);
	}
}
