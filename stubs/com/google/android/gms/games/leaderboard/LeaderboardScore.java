// Stand-in for a Play Games leaderboard entry (see com.google.android.gms.games.Games).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Play Games' LeaderboardScore is an interface, while this stub is a class that any caller can
 * construct.
 */
public class LeaderboardScore {
    private final Player holder;
    private final long rawScore;

    public LeaderboardScore(Player holder, long rawScore) {
        this.holder = holder;
        this.rawScore = rawScore;
    }

    public Player getScoreHolder() {
        return holder;
    }

    public long getRawScore() {
        return rawScore;
    }
}
