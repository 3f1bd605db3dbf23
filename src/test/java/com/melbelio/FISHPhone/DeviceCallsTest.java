/*
 * Each test drives a JSONClient the way the screens do and reads its replies from messages, which
 * the client's callback fills with id and payload pairs. Several results are instead left in
 * JSONClient's static fields, so setUp resets them before building the client. Effects on the
 * device side are checked through the Device from Screens.device(). The LuCI tests wait in luci
 * for each call to report before making the next one.
 */
package com.melbelio.FISHPhone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.jsonclient.JSONClient;
import com.garmerio.wrtcontrol.wrtrpc.API;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Device;

/** JSONClient and API as the app calls them, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
	private Device device;
	/**
	 * Filled from the client's threads and drained by the test thread, hence a blocking queue.
	 */
	private final LinkedBlockingQueue<Object[]> messages = new LinkedBlockingQueue<>();
	private JSONClient client;

	@Before
	public void setUp() throws Exception {
		device = Screens.device();
		// These statics outlive a test, so each test starts from the same empty state.
		JSONClient.Token = "";
		JSONClient.Runnablenum = 0;
		JSONClient.getallwifiString = null;
		JSONClient.getoldwifipass = null;
		clearResults();
		client = new JSONClient(RuntimeEnvironment.getApplication());
		client.setCallback((id, payload) -> messages.add(new Object[] { id, payload }));
		// The fifth argument is the command channel's port, as shortFramesWaitForTheirRest shows
		// by putting its own server's port there.
		client.ChangeLoginInfo("root", "222222", "127.0.0.1", "80", "2001", true);
	}

	private static void clearResults() {
		JSONClient.ret_changename = JSONClient.ret_changepass = JSONClient.ret_addnewwifi = null;
		JSONClient.ret_getinfoString = JSONClient.ret_getstatuString = JSONClient.ret_factory_defString = null;
	}

	/** The payload of the next message with this id; other messages are passed over. */
	private byte[] message(int id) throws InterruptedException {
		// Messages with another id are dropped for good, so a test must wait for ids in the order
		// the client sends them.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// A 100 ms poll lets the loop check the deadline even when nothing arrives.
			Object[] message = messages.poll(100, TimeUnit.MILLISECONDS);
			if (message != null && (Integer) message[0] == id) {
				return (byte[]) message[1];
			}
		}
		throw new AssertionError("no message " + id);
	}

	private String text(int id) throws InterruptedException {
		return new String(message(id));
	}

	/** A client of its own: a read's thread keeps its flags on the client until it ends. */
	private JSONClient reader() {
		JSONClient reader = new JSONClient(RuntimeEnvironment.getApplication());
		reader.ChangeLoginInfo("root", "222222", "127.0.0.1", "80", "2001", true);
		return reader;
	}

	@Test
	public void goformReadsTheDevice() throws Exception {
		reader().GetWifiSsid(false);
		assertEquals("Camera_AP", text(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_RET_GETWIFISSID));
		reader().GetWifipass(false);
		assertEquals("12345678", text(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_RET_GETWIFIPASSWORD));
		reader().GetWifilink(false);
		assertEquals("disconnected", text(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_RET_WIFILINK));
		client.NewGetWifiInfo(false);
		assertTrue(text(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_RET_WIFIINFO).startsWith("Cell 01"));
		// The message is awaited first. Then the arrays are polled for up to 5 s for their third
		// encryption entry, the last one read below.
		long end = System.currentTimeMillis() + 5000;
		while (client.arrayencryption[2] == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The null fourth entry shows the scan held exactly three networks.
		assertArrayEquals(new String[] { "HomeNet", "Office", "Cafe", null },
				java.util.Arrays.copyOf(client.arrayessid, 4));
		assertEquals("00:11:22:33:44:02", client.arrayaddress[1]);
		assertEquals("Master", client.arraymode[1]);
		assertEquals("-62 dBm", client.arraysignal[1]);
		assertEquals("WPA2 PSK (CCMP)", client.arrayencryption[0]);
		assertEquals("none", client.arrayencryption[2]);
	}

	@Test
	public void goformWritesChangeTheDevice() throws Exception {
		client.NewChangeWIFIName("Fish Pond", false);
		assertEquals("true", text(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_RET_CHANGENAME));
		assertEquals("Fish Pond", device.apName());
		// each write reports its own result, whatever an earlier one left
		client.NewChangeWIFIPs("newpass12", false);
		assertEquals("true", text(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_RET_CHANGEPASSWORD));
		assertEquals("newpass12", device.apKey());
		client.NewAddNETWIFI("Office", "wrongkey", false);
		// A wrong key answers false, and the right key afterwards still succeeds.
		assertEquals("false", text(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_RET_ADDNETWORK));
		client.NewAddNETWIFI("HomeNet", "homepass1", false);
		assertEquals("true", text(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_RET_ADDNETWORK));
		reader().GetWifilink(false);
		assertEquals("connected HomeNet", text(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_RET_WIFILINK));
		client.setWIFIWDS("Office", "office123", false);
		assertEquals("true", text(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_RET_ADDWDS));
		assertEquals("wds", device.get("wireless", "wds", "mode"));
		// The device's gpio field is set directly, and GPIOINFO reports it back as text.
		device.gpio = 0;
		client.GPIOINFO(false);
		assertEquals("0", text(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_REC_GPIOINFO));
		// An unusable host makes the write report false instead of throwing.
		client.ChangeLoginInfo("root", "222222", "[x", "80", "2001", true);
		client.NewChangeWIFIName("Pier", false);
		assertEquals("false", text(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_RET_CHANGENAME));
	}

	/** A LuCI call through API.Auth, finished when DoingRunnable reports back. */
	private byte[] luci(Runnable call) throws InterruptedException {
		call.run();
		byte[] payload = message(JSONClient.MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA);
		// DoingRunnable tests its loop once more after it reports, and the next call resets
		// what it tests: let it end first, as a user's next tap would
		Thread.sleep(200);
		return payload;
	}

	@Test
	public void luciScriptsChangeTheDevice() throws Exception {
		JSONClient.timerout = 5000; // the scan's timeouts are 20 ms longer than this
		// getallwifiString holds the scan text once the call has reported.
		luci(() -> client.getallwifiinfo(false));
		assertTrue(JSONClient.getallwifiString.startsWith("Cell 01"));
		// a bridge holds some of a station's settings and a name of its own
		client.setWIFIWDS("Office", "office123", false);
		// Waiting here keeps the bridge message from being dropped by the next luci wait.
		message(JSONClient.MEDIAPLAYER_STATUS_JSONCLENT_RET_ADDWDS);
		luci(() -> client.AddNETWIFI("HomeNet", "homepass1", false));
		assertEquals("connected HomeNet", device.link());
		// The apostrophe checks that a quote in the name reaches the device intact.
		luci(() -> client.ChangeWIFIName("Bob's pond", false));
		assertEquals("Bob's pond", device.apName());
		// getoldwifiname keeps the name from before the change.
		assertEquals("Camera_AP", JSONClient.getoldwifiname);
		assertEquals("true", JSONClient.ret_changename);
		// Changing the password reports the old one, 12345678, as its payload.
		assertEquals("12345678", new String(luci(() -> client.ChangeWIFIPs("newpass12", false))));
		assertEquals("newpass12", device.apKey());
		assertEquals("true", JSONClient.ret_changepass);
		luci(() -> client.getnetstatus(false));
		assertEquals("connected HomeNet\n", JSONClient.ret_getstatuString);
		luci(() -> client.getwifiInfo(false));
		assertEquals("true", JSONClient.ret_getinfoString);
		// The station name is the network joined earlier in this test.
		assertEquals("HomeNet", JSONClient.ret_getstassid);
	}

	@Test
	public void luciUciChangesTheDevice() throws Exception {
		// Same login as setUp but with the last flag false. The device outcomes checked below
		// match those in luciScriptsChangeTheDevice.
		client.ChangeLoginInfo("root", "222222", "127.0.0.1", "80", "2001", false);
		luci(() -> client.AddNETWIFI("Office", "office123", false));
		assertEquals("true", JSONClient.ret_addnewwifi);
		assertEquals("connected Office", device.link());
		luci(() -> client.ChangeWIFIName("Pond", false));
		assertEquals("Pond", device.apName());
		luci(() -> client.ChangeWIFIPs("newpass12", false));
		assertEquals("newpass12", device.apKey());
		assertEquals("true", JSONClient.ret_changepass);

		API api = new API();
		JSONClient.timerout = 5000; // the scan's timeouts are 20 ms longer than this
		// Auth returns a 32-character string, the same length as the token that
		// refusedLoginsTokensAndScriptsChangeNothing plants.
		assertEquals(32, api.Auth(null, null, false, false, true, false, true).length());
		assertTrue(JSONClient.getallwifiString.startsWith("Cell 01 - Address: 00:11:22:33:44:01"));
		assertTrue(api.TestAuth().contains("Mem:"));
		api.getInfo();
		assertEquals("true", JSONClient.ret_getinfoString);
		// getallwireless takes the network from these statics, so they are set before the call.
		JSONClient.wifiname = "HomeNet";
		JSONClient.wifipass = "homepass1";
		assertEquals("true", api.getallwireless());
		assertEquals("connected HomeNet", device.link());
	}

	@Test
	public void factoryResetRestoresTheDefaults() throws Exception {
		// The SSID is changed directly in the device's uci map, so the reset has something to
		// restore.
		device.uci.get("wireless").get("cfg033579").put("ssid", "Pond");
		client.Factorydefault(false);
		long end = System.currentTimeMillis() + 15000;
		// Factorydefault's result is read from ret_factory_defString, polled for up to 15 s, not
		// from a message.
		while (JSONClient.ret_factory_defString == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(JSONClient.ret_factory_defString.startsWith("firstboot"));
		assertEquals("Camera_AP", device.apName());
	}

	@Test
	public void commandChannelDrivesLedAndBattery() throws Exception {
		client.connectCmdChannel(false);
		// Commands are sent only once the connect has reported success.
		message(JSONClient.MEDIAPLAYER_STATUS_CMD_CNT_SUCC);
		assertTrue(client.sendCmdData("35"));
		assertTrue(client.sendCmdData("128"));
		// The reply to 128 is one 8-byte frame. Its first byte, read unsigned, is 130, and its
		// second byte is 3.
		byte[] frame = message(JSONClient.MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA);
		assertEquals(8, frame.length);
		assertEquals(130, frame[0] & 0xff);
		assertEquals(3, frame[1]);
		// The pair is 32 and its complement, 223 unsigned. After it, the next frame's second byte
		// is 0 instead of 3.
		assertTrue(client.sendCmdDatabyte(new byte[] { 32, (byte) ~32 }));
		assertTrue(client.sendCmdData("128"));
		assertEquals(0, message(JSONClient.MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA)[1]);
		assertTrue(client.closeCmdChannel());
		// Closing reports CLOSED with a null payload, and sending afterwards returns false.
		assertNull(message(JSONClient.MEDIAPLAYER_STATUS_CMD_CLOSED));
		assertTrue(!client.sendCmdData("33"));
	}

	@Test
	public void shortFramesWaitForTheirRest() throws Exception {
		// Port 0 picks a free loopback port, and a backlog of 1 is enough for the single client.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			client.ChangeLoginInfo("root", "222222", "127.0.0.1", "80", String.valueOf(server.getLocalPort()), true);
			client.connectCmdChannel(false);
			try (Socket socket = server.accept()) {
				message(JSONClient.MEDIAPLAYER_STATUS_CMD_CNT_SUCC);
				OutputStream out = socket.getOutputStream();
				out.write(new byte[] { 1, 2, 3, 4, 5 });
				out.flush();
				// Five bytes are short of a frame, so after 200 ms nothing has been reported.
				Thread.sleep(200);
				assertTrue(messages.isEmpty());
				// With 11 more bytes, 16 have arrived, which the client splits into two frames of
				// 8.
				out.write(new byte[] { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
				out.flush();
				assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, message(JSONClient.MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA));
				assertArrayEquals(new byte[] { 9, 10, 11, 12, 13, 14, 15, 16 }, message(JSONClient.MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA));
			}
		}
	}

	@Test
	public void reachabilityReportsOneOrTwo() throws Exception {
		client.getWIFI(false);
		// A reachable host reports IP_YES with success, and the unusable host reports IP_NO with
		// fail.
		assertEquals("success", text(JSONClient.MEDIAPLAYER_STATUS_IP_YES));
		client.ChangeLoginInfo("root", "222222", "[x", "80", "2001", true);
		client.getWIFI(false);
		assertEquals("fail", text(JSONClient.MEDIAPLAYER_STATUS_IP_NO));
	}

	@Test
	public void refusedLoginsTokensAndScriptsChangeNothing() throws Exception {
		// A wrong password leaves Token empty and the device untouched.
		client.ChangeLoginInfo("root", "wrong", "127.0.0.1", "80", "2001", true);
		luci(() -> client.AddNETWIFI("HomeNet", "homepass1", false));
		assertEquals("", JSONClient.Token);
		assertEquals("disconnected", device.link());

		// A 32-character token that no login produced makes TestAuth return its failure text.
		JSONClient.Token = "0123456789abcdef0123456789abcdef";
		assertEquals("Fucking Fail TestAuth()", new API().TestAuth());

		client.ChangeLoginInfo("root", "222222", "127.0.0.1", "80", "2001", true);
		// A name too long for an SSID is refused, and the old name stays.
		luci(() -> client.ChangeWIFIName("a name far too long for any ssid at all", false));
		assertEquals("false", JSONClient.ret_changename);
		assertEquals("Camera_AP", device.apName());
		// Joining a network the device's scan does not list leaves the link disconnected.
		luci(() -> client.AddNETWIFI("Nowhere", "whatever1", false));
		assertEquals("false", JSONClient.ret_changename);
		assertEquals("disconnected", device.link());
	}

	@Test
	public void hexHelpersConvert() {
		// Hex pairs are separated by spaces, so "1 2A" gives 0x01 and 0x2A.
		assertArrayEquals(new byte[] { 0x01, 0x2A }, client.string2bytes("1 2A"));
		// For bytes 00, 1A and FF, the compact form drops the zero and gives 1AFF. The debug form
		// keeps 00 and follows each byte with a space.
		assertEquals("1AFF", client.hex2HexString(new byte[] { 0, 0x1A, (byte) 0xFF }));
		assertEquals("00 1A FF ", client.hex2DebugHexString(new byte[] { 0, 0x1A, (byte) 0xFF }));
		assertArrayEquals(new char[] { 'A', 'z' }, client.stringToChar("41 7a"));
		assertArrayEquals(new byte[] { 'A', 'z' }, client.char2Byte(new char[] { 'A', 'z' }));
		// Bytes 0x80 and 0xFF come back as negative Java bytes, so the expected array casts them.
		assertArrayEquals(new byte[] { 'z', (byte) 0x80, (byte) 0xFF, 'A' }, client.string2Byte("7a 80 ff 41"));
		// HToB gives binary digits, toD parses in the given base, and todff reads binary as
		// decimal. formatting maps one hex digit to its value, and gives 0 for a non-hex letter.
		assertEquals("1010", client.HToB("A"));
		assertEquals("255", client.toD("FF", 16));
		assertEquals("10", client.todff("1010"));
		assertEquals(12, client.formatting("C"));
		assertEquals(0, client.formatting("x"));
	}
}
