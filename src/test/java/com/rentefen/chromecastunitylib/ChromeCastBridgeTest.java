/*
 * Drives ChromeCastBridge and GameSDKChromeCastBridge end to end under Robolectric and checks the
 * exact messages they send to Unity. setUp builds a fresh activity, makes it
 * UnityPlayer.currentActivity and takes the application's MediaRouter; start installs Play
 * services, names the game object G and calls init, and connect then selects a new device and
 * drains the main looper. Messages are read back from ShadowLog entries tagged Unity, so
 * assertUnity compares the whole ordered list logged since the last ShadowLog.clear.
 */
package com.rentefen.chromecastunitylib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.games.GameManagerClient;
import com.rentefen.chromecastunitylib.chromecast.ScanDialog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChromeCastBridgeTest
{
	/**
	 * Kept so rotate can recreate the activity; _activity is replaced on each rotate.
	 */
	private ActivityController<Activity> _controller;
	private Activity _activity;
	private MediaRouter _router;

	@Before
	public void setUp()
	{
		_controller = Robolectric.buildActivity(Activity.class).setup();
		_activity = _controller.get();
		UnityPlayer.currentActivity = _activity;
		_router = MediaRouter.getInstance(_activity);
	}

	// Job tests, in the order of the jobs.

	@Test
	public void getBuildDateReturnsTheBuildDate()
	{
		assertEquals("2015-06-23T09:12:31Z", new ChromeCastBridge().getBuildDate());
	}

	@Test
	public void messagesGoToTheGameObjectSet()
	{
		// init already sent its NoRoutes report to G, so only the message after setGameObject goes
		// to Other.
		start(new ChromeCastBridge()).setGameObject("Other");
		addDevice("Living Room", "");
		assertUnity("G.OnChromeCastNoRoutesDetected()", "Other.OnChromeCastRoutesDetected()");
	}

	@Test
	public void initScansAndReportsTheRouteCount()
	{
		addDevice("Living Room", "");
		start(new ChromeCastBridge());
		// With a device present before init, init's one report is RoutesDetected, with no NoRoutes
		// first.
		assertUnity("G.OnChromeCastRoutesDetected()");
	}

	@Test
	public void devicesAppearingAndGoingAwayAreReported()
	{
		start(new ChromeCastBridge());
		MediaRouter.RouteInfo device = addDevice("Living Room", "");
		_router.removeRoute(device);
		// Each crossing between zero and some routes gives one message, starting with init's
		// NoRoutes.
		assertUnity("G.OnChromeCastNoRoutesDetected()", "G.OnChromeCastRoutesDetected()", "G.OnChromeCastNoRoutesDetected()");
	}

	@Test
	public void deviceDialogListsDevicesLiveAndConnectsToTheTappedOne()
	{
		MediaRouter.RouteInfo livingRoom = addDevice("Living Room", "Chromecast");
		ChromeCastBridge bridge = start(new ChromeCastBridge());
		bridge.showChromeCastDialog();
		idle();
		bridge.showChromeCastDialog();
		idle();
		// A second showChromeCastDialog leaves one fragment instead of stacking another dialog.
		assertEquals(1, _activity.getFragmentManager().getFragments().size());
		rotate();
		// After rotate the dialog is restored on the new activity, so it is looked up again.
		ListView list = dialog().getView().findViewById(R.id.list_devices);
		assertEquals(1, list.getAdapter().getCount());
		addDevice("Kitchen", "");
		// The adapter follows the router live: a device added while the dialog is open shows
		// without reopening it.
		assertEquals(2, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		idle();
		assertEquals(livingRoom, _router.getSelectedRoute());
		assertNull(dialog());
	}

	@Test
	public void connectingReportsConnectingThenConnected()
	{
		start(new ChromeCastBridge());
		_router.selectRoute(addDevice("Living Room", ""));
		// CONNECTING is logged during selectRoute; CONNECTED only once the looper has run.
		assertEquals("G.OnChromeCastConnecting()", last());
		idle();
		assertEquals("G.OnChromeCastConnected()", last());
	}

	@Test
	public void connectedDialogShowsTheDeviceSetsItsVolumeAndDisconnects()
	{
		ChromeCastBridge bridge = connect(new ChromeCastBridge());
		bridge._castConnectionManager.setVolume(0.35);
		bridge.showChromeCastDialog();
		rotate();
		View view = dialog().getView();
		TextView title = view.findViewById(R.id.title);
		assertEquals("Living Room", title.getText().toString());
		assertNotNull(title.getCompoundDrawables()[0]);
		SeekBar volume = view.findViewById(R.id.sb_cast_volume);
		// Volume 0.35 shows as progress 35; one DPAD_RIGHT step moves it to 36 and sets the device
		// to 0.36.
		assertEquals(35, volume.getProgress());
		volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(0.36, bridge._castConnectionManager.getVolume(), 1e-9);

		view.findViewById(R.id.btn_disconnect).performClick();
		idle();
		assertEquals("G.OnChromeCastDisconnected()", last());
		// The disconnect button drops the route, reports Disconnected and closes the dialog.
		assertNull(dialog());
	}

	@Test
	public void disconnectReportsDisconnected()
	{
		ChromeCastBridge bridge = connect(new ChromeCastBridge());
		bridge.disconnect();
		assertEquals("G.OnChromeCastDisconnected()", last());
		assertTrue(_router.getSelectedRoute().isDefault());
	}

	@Test
	public void connectingAnnouncesThePlayer()
	{
		connect(new GameSDKChromeCastBridge());
		// After Connected, the GameSDK bridge makes player1 available (state 3), then reports that
		// id through OnGameClientInitialized.
		assertUnity("G.OnChromeCastNoRoutesDetected()", "G.OnChromeCastRoutesDetected()", "G.OnChromeCastConnecting()",
				"G.OnChromeCastConnected()", player(3, ""),
				"G.OnGameClientInitialized(player1)");
	}

	@Test
	public void playerRequestsSetThePlayerStateAndRefusalsAreReported()
	{
		GameSDKChromeCastBridge bridge = connect(new GameSDKChromeCastBridge());
		ShadowLog.clear();
		bridge.sendPlayerReadyRequest(null);
		bridge.sendPlayerPlayingRequest(null);
		bridge.sendPlayerIdleRequest(null);
		bridge.sendPlayerQuitRequest(null);
		bridge.sendGameRequest("{}");
		idle();
		// player1 goes ready 4, playing 6, idle 5, quit 2; once quit it is no longer active, so
		// the game request is refused and reported with method, status code and message.
		assertUnity(player(4, ""), player(6, ""), player(5, ""), player(2, ""),
				"G.OnSendRequestError({\"method\":\"sendGameRequest\",\"statusCode\":2001,\"statusMessage\":\"Invalid request: no active player\"})");
	}

	@Test
	public void receiverStateChangesAreReported() throws Exception
	{
		GameSDKChromeCastBridge bridge = connect(new GameSDKChromeCastBridge());
		ShadowLog.clear();
		bridge._castConnectionManager.getGameManagerClient().setReceiverState(1, 2, new JSONObject("{\"round\":1}"));
		// One message per changed part, in the order lobby, gameplay, data.
		assertUnity("G.OnLobbyStateChanged(1)", "G.OnGameplayStateChanged(2)", "G.OnGameDataChanged({\"round\":1})");
	}

	@Test
	public void receiverGameMessagesAreReported() throws Exception
	{
		GameSDKChromeCastBridge bridge = connect(new GameSDKChromeCastBridge());
		bridge._castConnectionManager.getGameManagerClient().sendGameMessage("player1", new JSONObject("{\"hit\":1}"));
		assertEquals("G.OnGameMessageReceived({\"hit\":1})", last());
	}

	// The rules the jobs rest on.

	@Test
	public void sameRouteCountIsNotReportedAgain()
	{
		MediaRouter.RouteInfo livingRoom = addDevice("Living Room", "");
		start(new ChromeCastBridge());
		// a device of another app is not heard, but counts
		_router.addRoute("tv", "TV", "", null, "other");
		// Removing Living Room is heard, but the tv route keeps the count above zero, so no
		// NoRoutes follows.
		_router.removeRoute(livingRoom);
		assertUnity("G.OnChromeCastRoutesDetected()");
	}

	@Test
	public void missingPlayServicesShowTheErrorDialog()
	{
		ChromeCastBridge bridge = new ChromeCastBridge();
		bridge.setGameObject("G");
		bridge.init(UnityGameExample.APP_ID);
		// Without installPlayServices init reports OnInitError and shows Play services' error
		// dialog; cancelling it finishes the activity.
		assertUnity("G.OnInitError()");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.cancel();
		idle();
		assertTrue(_activity.isFinishing());
	}

	@Test
	public void emptyDescriptionIsHiddenAndClearedInAReusedRow()
	{
		addDevice("Living Room", "Chromecast");
		addDevice("Kitchen", "");
		start(new ChromeCastBridge()).showChromeCastDialog();
		idle();
		ListView list = dialog().getView().findViewById(R.id.list_devices);
		View row = list.getAdapter().getView(0, null, list);
		TextView description = row.findViewById(R.id.description);
		assertEquals(View.VISIBLE, description.getVisibility());
		// Row 0's view is passed back for row 1, so the Kitchen row must clear and hide the
		// description left by Living Room.
		list.getAdapter().getView(1, row, list);
		assertEquals("", description.getText().toString());
		assertEquals(View.GONE, description.getVisibility());
	}

	@Test
	public void volumeBarRoundsTheVolumeAndProgressSetInCodeKeepsIt()
	{
		ChromeCastBridge bridge = connect(new ChromeCastBridge());
		bridge._castConnectionManager.setVolume(0.29);
		bridge.showChromeCastDialog();
		idle();
		SeekBar volume = dialog().getView().findViewById(R.id.sb_cast_volume);
		// 0.29 * 100 is 28.999999999999996 in double, so 29 proves the bar rounds rather than
		// truncates.
		assertEquals(29, volume.getProgress());
		volume.setProgress(80);
		// Progress set from code sends no volume to the device.
		assertEquals(0.29, bridge._castConnectionManager.getVolume(), 1e-9);
	}

	@Test
	public void malformedJsonSendsTheRequestWithoutData()
	{
		GameSDKChromeCastBridge bridge = connect(new GameSDKChromeCastBridge());
		ShadowLog.clear();
		bridge.sendPlayerAvailableRequest("{\"team\":\"red\"}");
		bridge.sendPlayerAvailableRequest("{team");
		// Malformed JSON still sends the available request, just without playerData.
		assertUnity(player(3, ",\"playerData\":{\"team\":\"red\"}"), player(3, ""));
	}

	@Test
	public void onlyChangedPartsAndPlayersAreReported() throws Exception
	{
		GameSDKChromeCastBridge bridge = connect(new GameSDKChromeCastBridge());
		GameManagerClient receiver = bridge._castConnectionManager.getGameManagerClient();
		receiver.setReceiverState(1, 2, new JSONObject("{\"round\":1}"));
		ShadowLog.clear();
		receiver.setReceiverState(1, 3, new JSONObject("{\"round\":1}"));
		bridge.sendPlayerAvailableRequest(null);
		bridge.sendPlayerReadyRequest(null);
		// Only gameplay changed, so lobby and data are not reported; player1 was already
		// available, so only ready (4) is reported.
		assertUnity("G.OnGameplayStateChanged(3)", player(4, ""));
	}

	private <T extends ChromeCastBridge> T start(T bridge)
	{
		UnityGameExample.installPlayServices(_activity);
		bridge.setGameObject("G");
		bridge.init(UnityGameExample.APP_ID);
		return bridge;
	}

	private <T extends ChromeCastBridge> T connect(T bridge)
	{
		start(bridge);
		// Each connect adds a new Living Room route; idle lets the launch and Game Manager
		// callbacks finish.
		_router.selectRoute(addDevice("Living Room", ""));
		idle();
		return bridge;
	}

	private MediaRouter.RouteInfo addDevice(String name, String description)
	{
		return UnityGameExample.addDevice(_activity, name, description);
	}

	private void rotate()
	{
		idle();
		// recreate destroys and rebuilds the activity as a rotation does; restored fragments
		// attach to the new instance.
		_activity = _controller.recreate().get();
		idle();
	}

	private ScanDialog dialog()
	{
		// Null when no dialog is showing.
		return (ScanDialog) _activity.getFragmentManager().findFragmentByTag(ScanDialog.class.getCanonicalName());
	}

	private static String player(int state, String data)
	{
		// player(4, "") gives G.OnPlayerChanged({"playerId":"player1","playerState":4}); data goes
		// in before the closing brace, so it must start with a comma.
		return "G.OnPlayerChanged({\"playerId\":\"player1\",\"playerState\":" + state + data + "})";
	}

	private static void idle()
	{
		shadowOf(getMainLooper()).idle();
	}

	private static List<String> unity()
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}

	private static String last()
	{
		List<String> messages = unity();
		// Throws when nothing has been logged under Unity yet.
		return messages.get(messages.size() - 1);
	}

	private static void assertUnity(String... expected)
	{
		assertEquals(Arrays.asList(expected), unity());
	}
}
