// Stand-in for the Play Games leaderboards client (see Games): keeps the local player's entry on
// each leaderboard and, like the service, ignores a submitted score worse than that entry. Lower is
// better on the best-time and fewest-moves boards, higher on every other; the order is told from
// the id, which is the board's resource name. The stand-in has no friends, so the friends
// collection is refused with the service's 26703 status, and only the public collection loads.
// With no network, loads fail with the service's 26504 status (no data).
package com.google.android.gms.games;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final Map<String, Long> scores = new HashMap<>();
    private final Context context;

    public LeaderboardsClient(Context context) {
        this.context = context;
    }

    private boolean online() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void submitScore(String leaderboardId, long score) {
        boolean lowerIsBetter = leaderboardId.startsWith("leaderboard_mejor_tiempo_")
                || leaderboardId.startsWith("leaderboard_menos_movimientos_");
        Long entry = scores.get(leaderboardId);
        if (entry == null || (lowerIsBetter ? score < entry : score > entry))
            scores.put(leaderboardId, score);
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        if (!online())
            return Task.forException(new Exception("26504: no network and no data"));
        return Task.forResult(new AnnotatedData<>(entry(leaderboardId)));
    }

    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
        if (collection != LeaderboardVariant.COLLECTION_PUBLIC)
            return Task.forException(new Exception("26703: the player has no friends collection"));
        if (!online())
            return Task.forException(new Exception("26504: no network and no data"));
        return Task.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(entry(leaderboardId)))));
    }

    private static LeaderboardScore entry(String leaderboardId) {
        Long score = scores.get(leaderboardId);
        return score == null ? null : new LeaderboardScore(PlayersClient.LOCAL, score);
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
        }
    }
}
