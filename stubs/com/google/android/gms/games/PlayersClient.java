// Stand-in for the Play Games players client (see Games): the one local player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public static final Player LOCAL = new Player("g01234567890", "Jugador local");

    public Task<Player> getCurrentPlayer() {
        return Task.forResult(LOCAL);
    }
}
