// Stand-in for the Cast Game Manager's GameManagerState: the receiver game's state at one moment,
// and which of its parts and players differ from another state.
package com.google.android.gms.cast.games;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one game state; the has…Changed methods compare it with another, JSON counting as equal
 * only when its text matches, and getListOfChangedPlayers lists this state's players missing or
 * different there.
 */
public class GameManagerState
{
    private final int _lobbyState;
    private final int _gameplayState;
    private final JSONObject _gameData;
    private final Map<String, PlayerInfo> _players;

    GameManagerState(int lobbyState, int gameplayState, JSONObject gameData, Map<String, PlayerInfo> players)
    {
        _lobbyState = lobbyState;
        _gameplayState = gameplayState;
        _gameData = gameData;
        _players = players;
    }

    public int getLobbyState()
    {
        return _lobbyState;
    }

    public int getGameplayState()
    {
        return _gameplayState;
    }

    public JSONObject getGameData()
    {
        return _gameData;
    }

    public PlayerInfo getPlayer(String playerId)
    {
        return _players.get(playerId);
    }

    Map<String, PlayerInfo> getPlayers()
    {
        return _players;
    }

    public boolean hasLobbyStateChanged(GameManagerState other)
    {
        return _lobbyState != other._lobbyState;
    }

    public boolean hasGameplayStateChanged(GameManagerState other)
    {
        return _gameplayState != other._gameplayState;
    }

    public boolean hasGameDataChanged(GameManagerState other)
    {
        return !String.valueOf(_gameData).equals(String.valueOf(other._gameData));
    }

    public List<String> getListOfChangedPlayers(GameManagerState other)
    {
        List<String> changed = new ArrayList<>();
        for (PlayerInfo player : _players.values())
        {
            PlayerInfo otherPlayer = other.getPlayer(player.getPlayerId());
            if (otherPlayer == null || player.getPlayerState() != otherPlayer.getPlayerState()
                    || !String.valueOf(player.getPlayerData()).equals(String.valueOf(otherPlayer.getPlayerData())))
                changed.add(player.getPlayerId());
        }
        return changed;
    }
}
