/*
 * Connects the Cast game manager client to Unity. When the Cast connection comes up, it gets the
 * client, registers itself as listener and announces the player as available, reporting the
 * assigned player id to Unity. The public send* methods turn a Unity-supplied JSON string into the
 * matching game manager request, and each result goes through handleResult. Receiver state changes
 * and game messages come back through the listener methods and are forwarded as named Unity
 * messages. The send* methods depend on _gameManagerClient, which only onChromeCastConnected sets,
 * so they need a connection first.
 */
package com.rentefen.chromecastunitylib;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.cast.games.GameManagerClient;
import com.google.android.gms.cast.games.GameManagerState;
import com.google.android.gms.cast.games.PlayerInfo;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKChromeCastBridge extends ChromeCastBridge implements GameManagerClient.Listener
{
	private static final String TAG 								= GameSDKChromeCastBridge.class.getSimpleName();

	/**
	 * These are the method names handed to sendUnityMessage, one for each kind of event forwarded
	 * to Unity.
	 */
	private static final String UNITY_ON_LOBBY_STATE_CHANGED 		= "OnLobbyStateChanged";
	private static final String UNITY_ON_GAME_PLAY_STATE_CHANGED 	= "OnGameplayStateChanged";
	private static final String UNITY_ON_GAME_DATA_CHANGED 			= "OnGameDataChanged";
	private static final String UNITY_ON_PLAYER_CHANGED 			= "OnPlayerChanged";
	private static final String UNITY_ON_GAME_MESSAGE_RECEIVED 		= "OnGameMessageReceived";
	private static final String UNITY_ON_SEND_REQUEST_ERROR 		= "OnSendRequestError";
	private static final String UNITY_ON_GAME_CLIENT_INITIALIZED	= "OnGameClientInitialized";

	/**
	 * This stays null until onChromeCastConnected runs, and every send* method dereferences it.
	 */
	private GameManagerClient _gameManagerClient;

	@Override
	protected void onChromeCastConnected()
	{
		super.onChromeCastConnected();
		_gameManagerClient = _castConnectionManager.getGameManagerClient();
		_gameManagerClient.setListener(this);

		// The player announces itself with no extra payload. On success the receiver-assigned
		// player id goes to Unity as OnGameClientInitialized; otherwise an error JSON tagged
		// "sendPlayerAvailableRequest" is sent.
		_gameManagerClient.sendPlayerAvailableRequest(null).setResultCallback(new ResultCallback<GameManagerClient.GameManagerResult>() {
			@Override
			public void onResult(GameManagerClient.GameManagerResult result) {
				if(result.getStatus().isSuccess()) {
					Log.d(TAG, "onResult: result.getPlayerId() = " + result.getPlayerId());
					sendUnityMessage(UNITY_ON_GAME_CLIENT_INITIALIZED, result.getPlayerId());
				} else {
					sendError(result, "sendPlayerAvailableRequest");
				}
			}
		});
	}

	/**
	 * A null or unparsable json string reaches the receiver as a null payload rather than being
	 * rejected, because getJsonObject returns null in both cases.
	 */
	public void sendGameRequest(String json)
	{
		Log.d(TAG, "sendGameRequest: json = " + json);

		_gameManagerClient.sendGameRequest(getJsonObject(json)).setResultCallback(new ResultCallback<GameManagerClient.GameManagerResult>()
		{
			@Override
			public void onResult(GameManagerClient.GameManagerResult result)
			{
				handleResult(result, "sendGameRequest");
			}
		});
	}

	/**
	 * The same pattern as sendGameRequest: only the player-state request differs, and the method
	 * name is used to tag any error.
	 */
	public void sendPlayerAvailableRequest(String json)
	{
		Log.d(TAG, "sendPlayerAvailableRequest: json = " + json);

		_gameManagerClient.sendPlayerAvailableRequest(getJsonObject(json)).setResultCallback(new ResultCallback<GameManagerClient.GameManagerResult>()
			{
				@Override
				public void onResult(GameManagerClient.GameManagerResult result)
				{
					handleResult(result, "sendPlayerAvailableRequest");
				}
			});
	}

	public void sendPlayerReadyRequest(String json)
	{
		Log.d(TAG, "sendPlayerReadyRequest: json = " + json);

		_gameManagerClient.sendPlayerReadyRequest(getJsonObject(json)).setResultCallback(new ResultCallback<GameManagerClient.GameManagerResult>()
		{
			@Override
			public void onResult(GameManagerClient.GameManagerResult result)
			{
				handleResult(result, "sendPlayerReadyRequest");
			}
		});
	}

	public void sendPlayerPlayingRequest(String json)
	{
		Log.d(TAG, "sendPlayerPlayingRequest: json = " + json);

		_gameManagerClient.sendPlayerPlayingRequest(getJsonObject(json)).setResultCallback(new ResultCallback<GameManagerClient.GameManagerResult>()
		{
			@Override
			public void onResult(GameManagerClient.GameManagerResult result)
			{
				handleResult(result, "sendPlayerPlayingRequest");

			}
		});

	}

	public void sendPlayerIdleRequest(String json)
	{
		Log.d(TAG, "sendPlayerIdleRequest: json = " + json);

		_gameManagerClient.sendPlayerIdleRequest(getJsonObject(json)).setResultCallback(new ResultCallback<GameManagerClient.GameManagerResult>()
		{
			@Override
			public void onResult(GameManagerClient.GameManagerResult result)
			{
				handleResult(result, "sendPlayerIdleRequest");

			}
		});

	}

	public void sendPlayerQuitRequest(String json)
	{
		Log.d(TAG, "sendPlayerQuitRequest: json = " + json);

		_gameManagerClient.sendPlayerQuitRequest(getJsonObject(json)).setResultCallback(new ResultCallback<GameManagerClient.GameManagerResult>()
			{
				@Override
				public void onResult(GameManagerClient.GameManagerResult result)
				{
					handleResult(result, "sendPlayerQuitRequest");
				}
			});

	}

	/**
	 * Lobby, gameplay and game data are compared separately, so one update can produce up to three
	 * messages plus one per changed player. Lobby and gameplay states are sent as their numeric
	 * values turned into text.
	 */
	@Override
	public void onStateChanged(GameManagerState newState, GameManagerState oldState)
	{
		if(newState.hasLobbyStateChanged(oldState))
			sendUnityMessage(UNITY_ON_LOBBY_STATE_CHANGED, "" + newState.getLobbyState());
		if(newState.hasGameplayStateChanged(oldState))
			sendUnityMessage(UNITY_ON_GAME_PLAY_STATE_CHANGED, "" + newState.getGameplayState());
		if(newState.hasGameDataChanged(oldState))
			sendUnityMessage(UNITY_ON_GAME_DATA_CHANGED, newState.getGameData().toString());

		// For each player whose info differs, the JSON object has the keys playerId, playerState
		// and playerData. If a put throws, the partly filled object is still sent.
		for(String playerId: newState.getListOfChangedPlayers(oldState)) {
			PlayerInfo playerInfo = newState.getPlayer(playerId);
			JSONObject playerInfoJson = new JSONObject();

			try {
				playerInfoJson.put("playerId", playerInfo.getPlayerId());
				playerInfoJson.put("playerState", playerInfo.getPlayerState());
				playerInfoJson.put("playerData", playerInfo.getPlayerData());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendUnityMessage(UNITY_ON_PLAYER_CHANGED, playerInfoJson.toString());
		}
	}

	/**
	 * Only the message body reaches Unity; the sending player's id is only logged.
	 */
	@Override
	public void onGameMessageReceived(String playerId, JSONObject jsonObject)
	{
		Log.d(TAG, "onGameMessageReceived: playerId = " + playerId + ", jsonObject = " + jsonObject);
		sendUnityMessage(UNITY_ON_GAME_MESSAGE_RECEIVED, jsonObject.toString());
	}

	/**
	 * This builds an object such as {"method":"sendGameRequest","statusCode":…,"statusMessage":…},
	 * logs it and sends it to Unity as OnSendRequestError.
	 */
	private void sendError(GameManagerClient.GameManagerResult result, String method) {
		Status status = result.getStatus();
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("method", method);
			jsonObject.put("statusCode", status.getStatusCode());
			jsonObject.put("statusMessage", status.getStatusMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "sendError: " + jsonObject.toString());
		sendUnityMessage(UNITY_ON_SEND_REQUEST_ERROR, jsonObject.toString());
	}

	/**
	 * Returns null both for null input and for text that fails to parse, printing the stack trace
	 * in the second case.
	 */
	@Nullable
	private JSONObject getJsonObject(String json)
	{
		JSONObject jsonObject = null;

		if (json != null)
		{
			try
			{
				jsonObject = new JSONObject(json);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return jsonObject;
	}

	/**
	 * Success is only logged, so Unity hears back from a send* call only when it fails.
	 */
	private void handleResult(GameManagerClient.GameManagerResult result, String method)
	{
		if (result.getStatus().isSuccess())
		{
			Log.d(TAG, method + ": success");
		}
		else
		{
			sendError(result, method);
		}
	}

}
