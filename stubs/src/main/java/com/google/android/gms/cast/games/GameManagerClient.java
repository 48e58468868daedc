// Stand-in for the Cast Game Manager's client and the receiver game it talks to: the receiver keeps
// lobby state, gameplay state, game data and players. setReceiverState and sendGameMessage are the receiver's side.
package com.google.android.gms.cast.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GameManagerClient
{
    public static final int PLAYER_STATE_QUIT = 2;
    public static final int PLAYER_STATE_AVAILABLE = 3;
    public static final int PLAYER_STATE_READY = 4;
    public static final int PLAYER_STATE_IDLE = 5;
    public static final int PLAYER_STATE_PLAYING = 6;
    private static final int NO_STATE_CHANGE = 0;

    private GameManagerState _state = new GameManagerState(0, 0, new JSONObject(), new HashMap<String, PlayerInfo>());
    private Listener _listener;
    private String _playerId;

    /**
     * Both arguments are ignored in this stub: every call yields a new client with empty state and
     * a success status, while Play services joins the given session's Game Manager and can fail.
     */
    public static PendingResult<GameManagerInstanceResult> getInstanceFor(GoogleApiClient apiClient, String sessionId)
    {
        return new PendingResult<>(new GameManagerInstanceResult(new GameManagerClient()));
    }

    public void setListener(Listener listener)
    {
        _listener = listener;
    }

    public PendingResult<GameManagerResult> sendGameRequest(JSONObject extraMessageData)
    {
        return request(NO_STATE_CHANGE, extraMessageData);
    }

    public PendingResult<GameManagerResult> sendPlayerAvailableRequest(JSONObject extraMessageData)
    {
        return request(PLAYER_STATE_AVAILABLE, extraMessageData);
    }

    public PendingResult<GameManagerResult> sendPlayerReadyRequest(JSONObject extraMessageData)
    {
        return request(PLAYER_STATE_READY, extraMessageData);
    }

    public PendingResult<GameManagerResult> sendPlayerPlayingRequest(JSONObject extraMessageData)
    {
        return request(PLAYER_STATE_PLAYING, extraMessageData);
    }

    public PendingResult<GameManagerResult> sendPlayerIdleRequest(JSONObject extraMessageData)
    {
        return request(PLAYER_STATE_IDLE, extraMessageData);
    }

    public PendingResult<GameManagerResult> sendPlayerQuitRequest(JSONObject extraMessageData)
    {
        return request(PLAYER_STATE_QUIT, extraMessageData);
    }

    private PendingResult<GameManagerResult> request(int playerState, JSONObject extraMessageData)
    {
        PlayerInfo player = _playerId == null ? null : _state.getPlayer(_playerId);
        if (playerState == PLAYER_STATE_AVAILABLE)
        {
            if (_playerId == null)
                _playerId = "player" + (_state.getPlayers().size() + 1);
            setPlayer(new PlayerInfo(_playerId, playerState, extraMessageData));
        }
        else if (player == null || player.getPlayerState() == PLAYER_STATE_QUIT)
        {
            return new PendingResult<>(new GameManagerResult(new Status(2001, "Invalid request: no active player"), _playerId));
        }
        else if (playerState != NO_STATE_CHANGE)
        {
            setPlayer(new PlayerInfo(_playerId, playerState, player.getPlayerData()));
        }
        return new PendingResult<>(new GameManagerResult(new Status(0, null), _playerId));
    }

    private void setPlayer(PlayerInfo player)
    {
        Map<String, PlayerInfo> players = new HashMap<>(_state.getPlayers());
        players.put(player.getPlayerId(), player);
        setState(new GameManagerState(_state.getLobbyState(), _state.getGameplayState(), _state.getGameData(), players));
    }

    private void setState(GameManagerState state)
    {
        GameManagerState oldState = _state;
        _state = state;
        // The listener runs synchronously inside the request in this stub; Play services reports
        // state changes only once the receiver broadcasts them.
        if (_listener != null)
            _listener.onStateChanged(state, oldState);
    }

    /** The receiver game changes its lobby state, gameplay state and game data. */
    public void setReceiverState(int lobbyState, int gameplayState, JSONObject gameData)
    {
        setState(new GameManagerState(lobbyState, gameplayState, gameData, _state.getPlayers()));
    }

    /** The receiver game sends a message to one player. */
    public void sendGameMessage(String playerId, JSONObject message)
    {
        _listener.onGameMessageReceived(playerId, message);
    }

    public interface Listener
    {
        void onStateChanged(GameManagerState newState, GameManagerState oldState);

        void onGameMessageReceived(String playerId, JSONObject message);
    }

    public static class GameManagerResult implements Result
    {
        private final Status _status;
        private final String _playerId;

        GameManagerResult(Status status, String playerId)
        {
            _status = status;
            _playerId = playerId;
        }

        public Status getStatus()
        {
            return _status;
        }

        public String getPlayerId()
        {
            return _playerId;
        }
    }

    public static class GameManagerInstanceResult implements Result
    {
        private final GameManagerClient _client;

        GameManagerInstanceResult(GameManagerClient client)
        {
            _client = client;
        }

        public Status getStatus()
        {
            return new Status(0, null);
        }

        public GameManagerClient getGameManagerClient()
        {
            return _client;
        }
    }
}
