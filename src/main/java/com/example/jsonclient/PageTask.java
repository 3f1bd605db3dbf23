/*
 * Checks in the background whether JSONClient.HOST answers within one second. It writes "success"
 * or "fail" into the shared static JSONClient.getWIFIString and reports through
 * JSONClient.mCallback with code 1 when the host is reachable and 2 when it is not. The
 * constructor ignores its argument, and the pre- and post-execute hooks do nothing.
 */
package com.example.jsonclient;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

class PageTask extends AsyncTask<String, Integer, String> {

	public PageTask(JSONClient jsonClient) {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			System.out.println("");
			InetAddress ad = InetAddress.getByName(JSONClient.HOST);
			boolean state = ad.isReachable(1000);
			if (state) {
				JSONClient.getWIFIString = "success";
				JSONClient.mCallback
						.onCommandMessageReceived(1, JSONClient.getWIFIString.getBytes());
				return "success";
			} else {
				JSONClient.getWIFIString = "fail";
				JSONClient.mCallback
						.onCommandMessageReceived(2, JSONClient.getWIFIString.getBytes());
				return "fail";
			}

		} catch (UnknownHostException e) {
			System.err.println("");
			JSONClient.getWIFIString = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			JSONClient.getWIFIString = "fail";
		}
		// Reached only after an exception, which is reported as code 2, and the task then returns
		// null instead of "fail".
		JSONClient.getWIFIString = "fail";
		JSONClient.mCallback
				.onCommandMessageReceived(2, JSONClient.getWIFIString.getBytes());
		return null;

	}

	@Override
	protected void onPostExecute(String result) {

	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		System.out.println("" + values[0]);
	}
}
