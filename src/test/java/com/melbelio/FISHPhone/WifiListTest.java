/*
 * Robolectric tests of the getwifilist screen against a shadowed WifiManager: setUp gives it a
 * three-network scan, and connectRadioTo stands in for the radio joining a network. Each test
 * opens the list and reads rows back from the ListView adapter as maps keyed "title", "ItemText"
 * and "img". It taps rows to raise the password or connect dialog, then checks the saved
 * configuration, the row text or the Start button. Some results arrive only later, so tests wait
 * for them with await instead of asserting at once. close() restores the static command-channel
 * address one test changes and closes the open screens.
 */
package com.melbelio.FISHPhone;

import static com.melbelio.FISHPhone.Screens.await;
import static com.melbelio.FISHPhone.Screens.click;
import static com.melbelio.FISHPhone.Screens.dialog;
import static com.melbelio.FISHPhone.Screens.open;
import static com.melbelio.FISHPhone.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Map;

/** The Wi-Fi list; the phone's radio is Robolectric's WifiManager, fed as a radio would. */
@RunWith(RobolectricTestRunner.class)
public class WifiListTest {
	/**
	 * The application's WifiManager; tests feed its Robolectric shadow scan results and connection
	 * info, and read back the networks the screen configures or enables.
	 */
	private WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		Screens.device();
		// A static field, so it is reset before each test rather than left as an earlier test set
		// it.
		NewVideoActivity.thisviewpage = false;
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// The levels -45, -62 and -81 fall in maxlevel's buckets 1, 2 and 3, which the first test
		// expects shown as wifi3, wifi2 and wifi1.
		scan(network("HomeNet", -45), network("Office", -62), network("Cafe", -81));
	}

	@After
	public void close() {
		// unreachableDeviceShowsAToast sets this static address to an invalid host, so it is put
		// back here or later tests would inherit it.
		Fishmain.cmdChannelIP = "127.0.0.1";
		Screens.closeAll();
	}

	private static ScanResult network(String ssid, int level) {
		// Every network shares one BSSID, WPA2 capabilities and 2437 MHz (channel 6); only the
		// SSID and the level differ.
		return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", level, 2437);
	}

	private void scan(ScanResult... results) {
		// Replaces the whole scan list. Called after openList, it reaches the screen only on a
		// reload.
		shadowOf(wifi).setScanResults(Arrays.asList(results));
	}

	private void connectRadioTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID is set without quotes, and the screen is expected to match it against the
		// scanned names.
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	private static getwifilist openList() {
		return open(getwifilist.class, new Intent().putExtra("viewno", "main"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(getwifilist screen, int position) {
		// Adapter items come back as Object, hence the unchecked cast to the row map.
		return (Map<String, Object>) ((ListView) screen.findViewById(R.id.MyListView)).getAdapter().getItem(position);
	}

	private static void tap(getwifilist screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.MyListView);
		// No child view is passed, and the id equals the position. idle() then runs the posted
		// work, so the dialog exists when a test asks for it.
		list.performItemClick(null, position, position);
		Screens.idle();
	}

	/** Types the password one character at a time, as a keyboard does. */
	private static void type(EditText field, String text) {
		// Appending one character at a time lets the field's text listeners see every length. For
		// example, "office1" leaves Connect disabled at 7 and the next "2" enables it at 8.
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	@Test
	public void joinsANetworkAndStartsTheVideo() {
		getwifilist screen = openList();
		assertEquals("HomeNet", row(screen, 0).get("title"));
		assertEquals("Disconnected.", row(screen, 0).get("ItemText"));
		assertEquals(R.drawable.wifi3, row(screen, 0).get("img"));
		assertEquals(R.drawable.wifi2, row(screen, 1).get("img"));
		assertEquals(R.drawable.wifi1, row(screen, 2).get("img"));

		tap(screen, 0);
		AlertDialog password = dialog();
		type((EditText) password.findViewById(R.id.editTextName), "homepass1");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// setUp configures no network, so the one saved by the dialog is at index 0.
		WifiConfiguration saved = wifi.getConfiguredNetworks().get(0);
		// WifiConfiguration holds ASCII SSIDs and passphrases wrapped in double quotes.
		assertEquals("\"HomeNet\"", saved.SSID);
		assertEquals("\"homepass1\"", saved.preSharedKey);
		// The radio has reported nothing yet, so the row can only say it is connecting.
		assertEquals("Connecting....", row(screen, 0).get("ItemText"));

		connectRadioTo("HomeNet");
		// The change is picked up asynchronously, so the test polls instead of asserting at once.
		await("the row to show the connection", () -> "Connected.".equals(row(screen, 0).get("ItemText")));
		await("start to be enabled", () -> screen.findViewById(R.id.wifiliststartbtn).isEnabled());
		click(screen, R.id.wifiliststartbtn);
		started(NewVideoActivity.class);
	}

	@Test
	public void signalLevelsFallIntoThreeBuckets() {
		// Replaces setUp's list with one network at level 0, which falls in no bucket and so has
		// no image.
		scan(network("Zero", 0));
		getwifilist screen = openList();
		assertNull(row(screen, 0).get("img"));
		int[] levels = { -1, -50, -51, -70, -71, 0, 5 };
		// Worked bounds: -1 and -50 give 1, -51 and -70 give 2, -71 gives 3, and 0 and 5 give 0.
		// So -50 and -70 are inclusive upper buckets.
		int[] buckets = { 1, 1, 2, 2, 3, 0, 0 };
		for (int i = 0; i < levels.length; i++) {
			assertEquals("level " + levels[i], buckets[i], screen.maxlevel(String.valueOf(levels[i])));
		}
	}

	@Test
	public void connectNeedsEightCharacters() {
		getwifilist screen = openList();
		tap(screen, 1);
		AlertDialog password = dialog();
		EditText field = (EditText) password.findViewById(R.id.editTextName);
		type(field, "office1");
		// Seven characters still keep Connect disabled, and the eighth enables it.
		assertFalse(password.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		type(field, "2");
		assertTrue(password.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		// cleared and pasted whole
		field.setText("");
		assertFalse(password.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		field.setText("office123");
		assertTrue(password.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		((CheckBox) password.findViewById(R.id.checkBox1)).performClick();
		// Only the class bits are compared, so the check holds whatever variation flags the field
		// keeps.
		assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
	}

	@Test
	public void onlyTheJoinedNetworkIsMarked() {
		// "Home" is a prefix of "HomeNet", and the third network has an empty SSID, so only an
		// exact name match may mark a row.
		scan(network("HomeNet", -45), network("Home", -62), network("", -81));
		connectRadioTo("HomeNet");
		getwifilist screen = openList();
		assertEquals("Connected.", row(screen, 0).get("ItemText"));
		assertEquals("Disconnected.", row(screen, 1).get("ItemText"));
		assertEquals("Disconnected.", row(screen, 2).get("ItemText"));
		// joining "Home": only its row is being joined
		tap(screen, 1);
		AlertDialog password = dialog();
		type((EditText) password.findViewById(R.id.editTextName), "homepass1");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals("Connecting....", row(screen, 1).get("ItemText"));
		// Only the tapped row changes, and the unnamed network's row stays as it was.
		assertEquals("Disconnected.", row(screen, 2).get("ItemText"));
	}

	@Test
	public void savedNetworkConnectsFromItsDialog() {
		// Saved before the list opens, so the screen sees Office as already configured. The
		// returned id is compared with the network the dialog enables.
		int id = wifi.addNetwork(new com.sf.media.WifiAdmin(RuntimeEnvironment.getApplication())
				.CreateWifiInfo("Office", "office123", 3));
		getwifilist screen = openList();
		tap(screen, 1);
		AlertDialog dialog = dialog();
		// For a saved network, the negative button carries the connect action.
		assertEquals("connect", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		// The shadow records the id of the last network enabled.
		assertEquals(id, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("Connecting....", row(screen, 1).get("ItemText"));
	}

	@Test
	public void startIsEnabledOnlyWhileConnected() throws InterruptedException {
		connectRadioTo("Office");
		getwifilist screen = openList();
		await("start to be enabled", () -> screen.findViewById(R.id.wifiliststartbtn).isEnabled());
		// Sent while connected. The test then checks only that the later disconnect and teardown
		// still behave.
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// An empty WifiInfo carries no SSID, which stands for the radio dropping the link.
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		await("start to be disabled", () -> !screen.findViewById(R.id.wifiliststartbtn).isEnabled());
		// destroyed as the system does it: the polling ends with the screen
		Screens.controller(screen).pause().stop().destroy();
		Screens.idle();
		// Real time passes so that any delayed poll message would have come due before the check.
		Thread.sleep(600);
		assertFalse(screen.mHandler.hasMessages(0x9000)); // GUIGETSSID
	}

	@Test
	public void unreachableDeviceShowsAToast() {
		connectRadioTo("Office");
		getwifilist screen = openList();
		await("start to be enabled", () -> screen.findViewById(R.id.wifiliststartbtn).isEnabled());
		// Set only after Start is enabled, so the list itself connects normally and only the
		// device channel fails.
		Fishmain.cmdChannelIP = "[x";
		click(screen, R.id.wifiliststartbtn);
		await("the toast", () -> "No FISHPhone WIFI Signal Found Please Select FISHPhone.".equals(ShadowToast.getTextOfLatestToast()));
		// The toast must replace the launch of the video screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void reloadRebuildsTheListAndBackOpensTheMenu() {
		getwifilist screen = openList();
		// Scanned after the list opened, so "Pier" can appear only through the reload.
		scan(network("Pier", -55));
		click(screen, R.id.reloadbtn);
		// One row means the list was rebuilt, not appended to the three earlier rows.
		assertEquals(1, ((ListView) screen.findViewById(R.id.MyListView)).getAdapter().getCount());
		assertEquals("Pier", row(screen, 0).get("title"));
		click(screen, R.id.wifilistbackbtn);
		started(Fishmain.class);
	}
}
