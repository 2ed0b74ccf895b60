// Stand-in for Play Games' buffer of leaderboard entries (see com.google.android.gms.games.Games):
// the player's entry, or none.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScoreBuffer {
    private final LeaderboardScore entry;

    public LeaderboardScoreBuffer(LeaderboardScore entry) {
        this.entry = entry;
    }

    public int getCount() {
        return entry == null ? 0 : 1;
    }

    public LeaderboardScore get(int i) {
        if (i >= getCount()) throw new IndexOutOfBoundsException(Integer.toString(i));
        return entry;
    }
}
