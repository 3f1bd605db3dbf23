package com.sf.media;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi: turn it on, scan, and join or re-enable networks, over WifiManager.
 */
public class WifiAdmin {
	private final WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/** One line a scanned network: its number, then the ScanResult as the platform prints it. */
	public StringBuilder lookUpScan() {
		StringBuilder stringBuilder = new StringBuilder();
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null) {
			for (int i = 0; i < results.size(); i++) {
				stringBuilder.append("Index_").append(i + 1).append(":")
						.append(results.get(i).toString()).append("\n");
			}
		}
		return stringBuilder;
	}

	/** 1 when a saved network has this SSID, else 0. */
	public int IsExsitsPAK(String ssid) {
		return findConfig(ssid) != null ? 1 : 0;
	}

	/** type 3 is WPA with the password; any other type is an open network. */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/** Saves the network and joins it. */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		return netId != -1 && mWifiManager.enableNetwork(netId, true);
	}

	/** Joins the saved network with this SSID; disableOthers as WifiManager.enableNetwork takes it. */
	public boolean enableNetWork(String ssid, boolean disableOthers) {
		WifiConfiguration config = findConfig(ssid);
		return config != null && mWifiManager.enableNetwork(config.networkId, disableOthers);
	}

	private WifiConfiguration findConfig(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}
}
