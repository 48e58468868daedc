// Stand-in for the Cast Game Manager's PlayerInfo: one player's id, state and data.
package com.google.android.gms.cast.games;

import org.json.JSONObject;

public class PlayerInfo
{
    private final String _playerId;
    private final int _playerState;
    private final JSONObject _playerData;

    PlayerInfo(String playerId, int playerState, JSONObject playerData)
    {
        _playerId = playerId;
        _playerState = playerState;
        _playerData = playerData;
    }

    public String getPlayerId()
    {
        return _playerId;
    }

    public int getPlayerState()
    {
        return _playerState;
    }

    public JSONObject getPlayerData()
    {
        return _playerData;
    }
}
