/*
 * Robolectric tests of the settings screens against a Device reset to factory settings for each
 * test, where the AP name is Camera_AP and the key is 12345678. They rename the device, change its
 * password and reset it, and check the rules for name and password length and matching. Because
 * the app talks to the device on its own threads, each step waits through Screens.await for a
 * dialog or a device value. State the app keeps in static fields is reset around each test.
 */
package com.melbelio.FISHPhone;

import static com.melbelio.FISHPhone.Screens.await;
import static com.melbelio.FISHPhone.Screens.click;
import static com.melbelio.FISHPhone.Screens.dialog;
import static com.melbelio.FISHPhone.Screens.follow;
import static com.melbelio.FISHPhone.Screens.open;
import static com.melbelio.FISHPhone.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.example.jsonclient.JSONClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

/** The settings screens against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Device device;

	@Before
	public void setUp() throws Exception {
		// Each test starts from factory settings, so the expected old name and key hold.
		device = Screens.device();
		// JSONClient keeps replies in static fields, and clearing them stops an earlier test's
		// reply being read as this one's.
		JSONClient.getallwifiString = null;
		JSONClient.ret_changename = JSONClient.ret_changepass = JSONClient.ret_factory_defString = null;
	}

	@After
	public void close() {
		// Restores the command address, which one test breaks on purpose.
		Fishmain.cmdChannelIP = "127.0.0.1";
		Screens.closeAll();
	}

	/** Waits for an alert whose message or title is this string, then returns it. */
	private static AlertDialog alert(Activity screen, int text) {
		// Resolves the resource text once; the dialog may show it as either message or title.
		String expected = screen.getString(text);
		// Polls with await because the dialog appears only after the app's request thread answers.
		await("the dialog \"" + expected + "\"", () -> dialog() != null && dialog().isShowing()
				&& (expected.equals(String.valueOf(shadowOf(dialog()).getMessage()))
						|| expected.equals(String.valueOf(shadowOf(dialog()).getTitle()))));
		return dialog();
	}

	private static void confirm(AlertDialog dialog) {
		// Presses the positive button, then idles so the work the click posts runs.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
	}

	private FishChangeN changeName(FishSettingview settings) {
		click(settings, R.id.btn_ctl_changename);
		FishChangeN screen = follow(FishChangeN.class);
		EditText oldName = (EditText) screen.findViewById(R.id.editTextoldname);
		// Waits until the old-name field is filled with the device's current name, which the
		// screen fetches on its own.
		await("the device's name", () -> "Camera_AP".equals(oldName.getText().toString()));
		return screen;
	}

	@Test
	public void renamesTheDevice() {
		FishChangeN screen = changeName(open(FishSettingview.class, new Intent()));
		((EditText) screen.findViewById(R.id.editTextnewname)).setText("Pond");
		click(screen, R.id.btnchannok);
		// The first alert asks for confirmation, and the restart alert appears only once the
		// rename is sent.
		confirm(alert(screen, R.string.surena));
		alert(screen, R.string.restart);
		assertEquals("Pond", device.apName());
		click(screen, R.id.btn_ctl_changenback);
		started(FishSettingview.class);
	}

	@Test
	public void aRenameTheDeviceNeverGetsShowsNoSuccess() {
		FishChangeN screen = changeName(open(FishSettingview.class, new Intent()));
		((EditText) screen.findViewById(R.id.editTextnewname)).setText("Pond");
		click(screen, R.id.btnchannok);
		AlertDialog sure = alert(screen, R.string.surena);
		// Set after the confirmation check, so the rename request itself fails.
		Fishmain.cmdChannelIP = "[x"; // the device is gone after the check
		confirm(sure);
		// A failed request only closes the waiting dialog, and no restart alert follows.
		await("the wait to end", () -> !dialog().isShowing());
		assertEquals("Camera_AP", device.apName());
	}

	@Test
	public void nameMustBeTwoToTwelveCharacters() {
		FishChangeN screen = changeName(open(FishSettingview.class, new Intent()));
		EditText newName = (EditText) screen.findViewById(R.id.editTextnewname);
		Button ok = (Button) screen.findViewById(R.id.btnchannok);
		newName.setText("P");
		// One character keeps OK disabled while typing.
		assertFalse(ok.isEnabled());
		newName.setText("Thirteen_long");
		// Thirteen characters still enable OK, so the upper limit of twelve is enforced only after
		// confirming, with newnameerror.
		assertTrue(ok.isEnabled());
		click(screen, R.id.btnchannok);
		confirm(alert(screen, R.string.surena));
		assertEquals(screen.getString(R.string.newnameerror), shadowOf(dialog()).getMessage().toString());
		assertEquals("Camera_AP", device.apName());
		click(screen, R.id.btnchanncannel);
		// Cancel clears the new name.
		assertEquals("", newName.getText().toString());
	}

	private FishChangeP changePassword() {
		click(open(FishSettingview.class, new Intent()), R.id.btn_ctl_changeps);
		FishChangeP screen = follow(FishChangeP.class);
		EditText old = (EditText) screen.findViewById(R.id.passeditText1);
		// pasted whole into the empty field
		await("the old password to unlock the new ones", () -> {
			// Cleared, then set whole, on every poll, so the field's change handling runs again
			// until the new-password fields unlock.
			old.setText("");
			old.setText("12345678");
			return screen.findViewById(R.id.passeditText2).isEnabled();
		});
		return screen;
	}

	/** Types the new password and its confirmation, then confirms the change. */
	private static void change(FishChangeP screen, String password, String confirmation) {
		EditText newPassword = (EditText) screen.findViewById(R.id.passeditText2);
		newPassword.setText(password);
		// Done on the new password runs its check before the confirmation is typed.
		newPassword.onEditorAction(EditorInfo.IME_ACTION_DONE);
		((EditText) screen.findViewById(R.id.passeditText3)).setText(confirmation);
	}

	@Test
	public void changesThePassword() {
		FishChangeP screen = changePassword();
		change(screen, "newpass12", "newpass12");
		click(screen, R.id.buttonok);
		confirm(alert(screen, R.string.sureps));
		alert(screen, R.string.restart);
		assertEquals("newpass12", device.apKey());
		click(screen, R.id.btn_ctl_changepback);
		started(FishSettingview.class);
	}

	@Test
	public void newPasswordMustBeEightToTwelveAndConfirmed() {
		FishChangeP screen = changePassword();
		Button ok = (Button) screen.findViewById(R.id.buttonok);
		// Seven characters are too short, thirteen are too long, and the third case changes the
		// new password after it was confirmed.
		String[][] cases = { { "pass123", "pass123" }, { "password12345", "password12345" }, { "newpass12", "newpass13" } };
		int[] messages = { R.string.pstooshot, R.string.pstoolong, R.string.commps };
		for (int i = 0; i < cases.length; i++) {
			// Both fields first get the same text, so OK is enabled in every case.
			change(screen, cases[i][0], cases[i][0]);
			if (!cases[i][0].equals(cases[i][1])) {
				// the new one changed after it was confirmed
				EditText newPassword = (EditText) screen.findViewById(R.id.passeditText2);
				newPassword.setText(cases[i][1]);
				newPassword.onEditorAction(EditorInfo.IME_ACTION_DONE);
			}
			assertTrue(ok.isEnabled());
			click(screen, R.id.buttonok);
			confirm(alert(screen, R.string.sureps));
			// Each fault is reported only after the sureps confirmation, in the order of messages.
			alert(screen, messages[i]);
		}
		change(screen, "newpass12", "newpass1");
		// A confirmation that differs while being typed disables OK at once.
		assertFalse(ok.isEnabled());
		// None of the attempts reached the device.
		assertEquals("12345678", device.apKey());
	}

	@Test
	public void wrongOldPasswordKeepsTheNewOnesLocked() {
		FishChangeP screen = changePassword();
		// Cancel first, so the old-password field can be typed again.
		click(screen, R.id.buttoncannel);
		EditText old = (EditText) screen.findViewById(R.id.passeditText1);
		old.setText("87654321");
		old.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Done with a wrong old password shows oldpserr and leaves both new fields locked.
		assertEquals(screen.getString(R.string.oldpserr), shadowOf(dialog()).getMessage().toString());
		assertFalse(screen.findViewById(R.id.passeditText2).isEnabled());
		assertFalse(screen.findViewById(R.id.passeditText3).isEnabled());
	}

	@Test
	public void factoryResetRestoresTheDevice() {
		FishSettingview settings = open(FishSettingview.class, new Intent());
		for (String name : new String[] { "Pond", "Pier" }) {
			// Renames the AP directly in the device's wireless config, so each reset has a change
			// to undo; two rounds show the reset can be repeated.
			device.uci.get("wireless").get("cfg033579").put("ssid", name);
			click(settings, R.id.btn_ctl_factory);
			confirm(alert(settings, R.string.factorymsg));
			alert(settings, R.string.restart);
			assertEquals("Camera_AP", device.apName());
		}
		// Back from settings returns to the main menu.
		Screens.back(settings);
		started(Fishmain.class);
	}
}
