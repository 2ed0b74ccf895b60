package com.selbeno.spideresp;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Walks a fixed chain of leaderboard reads, one per value of the static counter initcpu. Each
 * result handler acts only when initcpu equals its own step, then increments it and starts the
 * next load. Steps 20 to 23 cover best time, worst time, fewest moves and most moves, and step 23
 * hands on to lMejPto4.
 */
public class recordutilsER extends recordutils {
    /**
     * Step counter for the read chain. Each handler compares it with its own step number.
     */
    static int initcpu=0;
    static String cplayer="";
    /**
     * Marks "no pending local record" in the p-prefixed fields.
     */
    int defrec2=-1;
    /**
     * Stays -1 until the first board score is read, then holds the step at which that happened.
     */
    static int leido=-1;
    public static int maxreint=3;
    static int mejmov4;
    static int mejtmp4;
    static int pargan2;
    static int permov4;
    static int pertmp4;
    static int pmejmov4;
    static int pmejtmp4;
    static int ppermov4;
    static int ppertmp4;
    /**
     * One retry counter shared by every load in this class.
     */
    int reintentos;
    /**
     * Only lPG2 compares against this (for pargan2); the other steps use defrec2.
     */
    int defrec=0;

    private void lPG2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_ganadas_2palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {
                                    // Always passed as a player-centered result (recuperada true,
                                    // actual false).
                                    processResultPG2(data, null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Status prefix handled as the comment below says. It switches the shared
                        // collection to public and reloads without counting a retry.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            // no friends found on leaderboard, try public instead
                            Depuracion2("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                    lPG2();
                            }
                        } else {
                            reintentos++;
                            // This is checked before the retry limit. If this status arrives on
                            // the attempt that reaches maxreint, the step is closed by a call with
                            // no data, but only while pargan2 still equals defrec. Otherwise this
                            // failure neither retries nor calls tim().
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                                //No hay datos en google
                                Depuracion2("nodata:"+initcpu,false);
                                if (isSignedIn() && pargan2==defrec) {
                                    processResultPG2(null,null, false, false);
                                }
                            }else {
                                // With maxreint 3 and the counter at 0, the first two failures
                                // reload and the third goes to tim().
                                if (isSignedIn() && reintentos < maxreint) {
                                    lPG2();
                                } else {
                                    tim();
                                }
                            }
                        }
                    }
                });
    }
    private void iPG2() {
        // Reads this player's own public score. Used when the player-centered page shows someone
        // else first.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_ganadas_2palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        // A null result is treated like a failure and uses up a retry.
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPG2(null,leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) iPG2();
                            else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) iPG2();
                        else {
                            tim();
                        }
                    }
                });
    }

    /**
     * Starts at 3 and is passed as the collection to every player-centered load. Nothing in this
     * class sets it back after it is switched to public.
     */
    static int collection = 3;
    private void processResultMejTmp4(AnnotatedData<LeaderboardsClient.LeaderboardScores> data,
                                   AnnotatedData<LeaderboardScore> data2, boolean recuperada, boolean actual) {
        try {
        if (initcpu==20) {
            // A player-centered load that returned nothing. Retry the same kind of load (own score
            // if actual, otherwise player-centered) until the shared limit, then tim().
            if (data == null && recuperada) {
                //ni hay datos ni entrada
                if (actual) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        iMejTmp4();
                    } else {
                        tim();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        lMejTmp4();
                    } else {
                        tim();
                    }
                }
            } else {//data!=null || entrada
                int ant=mejtmp4;
                // Once a board score has been read (leido set), start from the pending local value
                // so the check below keeps the better of local and board. Example: pending 250 and
                // board 280 keep 250, board 200 gives 200, and a pending defrec2 takes the board
                // value.
                if(leido!=-1)mejtmp4=pmejtmp4;
                if (recuperada) {
                    if (data.get().getScores().getCount()>0) {
                        // The player-centered page can put another player first. In that case undo
                        // the change and fetch this player's own score through iMejTmp4 instead.
                        if (!data.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            mejtmp4=ant;
                            if(isSignedIn()) iMejTmp4();
                            return;
                        }
                        int punjug=(int) data.get().getScores().get(0).getRawScore();
                        // Lower is better on this board, so a board score replaces the kept value
                        // only if it beats the pending one or nothing is pending.
                        if (punjug<pmejtmp4 || pmejtmp4==defrec2)
                            mejtmp4 = punjug;
                        if (leido==-1)leido=initcpu;
                    }
                } else if (actual) {
                    // If the player has no score on the board, the kept value is unchanged but the
                    // step still counts as a read for leido.
                    if (data2.get()!=null) {
                        int punjug=(int) data2.get().getRawScore();
                        if (punjug<pmejtmp4 || pmejtmp4==defrec2)mejtmp4=punjug;
                    }
                    if (leido==-1)leido=initcpu;
                }
                if (leido!=-1) {
                    // Thresholds are inclusive and checked independently: 300 unlocks both, 450
                    // only the second. They apply only after a board read and never to defrec2.
                    if (mejtmp4<=300 && mejtmp4!=defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_cinco_minutos_4palos_ER));
                        }
                    }
                    if (mejtmp4<=600 && mejtmp4!=defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_diez_minutos_4palos_ER));
                        }
                    }
                }
                // Submit the pending local value only if one exists and either a board score has
                // been read or the kept value already equals it. Clearing it to defrec2 and saving
                // right after means the guard blocks a second submit.
                if (pmejtmp4!=defrec2 && (leido!=-1 || mejtmp4==pmejtmp4)) {
                    if (isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_mejor_tiempo_4palos_ER), pmejtmp4);
                        pmejtmp4=defrec2;
                        guardrecords(false);
                    }
                }
                // Advance the step before starting the next load, since the next handler ignores
                // any result whose step does not match initcpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn())lPerTmp4();
            }
        }
        // Only player-centered results carry a buffer to release.
        if (recuperada) {
            data.get().release();
        }
    }catch (SecurityException ignored){
        desconectabotones();
    }
    }
    private void processResultPerTmp4(AnnotatedData<LeaderboardsClient.LeaderboardScores> data,
                                      AnnotatedData<LeaderboardScore> data2, boolean recuperada, boolean actual) {
        try {
            if (initcpu==21) {
                if (data == null && recuperada) {
                    //ni hay datos ni entrada
                    if (actual) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPerTmp4();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPerTmp4();
                        } else {
                            tim();
                        }
                    }
                } else {//data!=null || entrada

                    int ant=pertmp4;
                    // Same seeding as best time, but for a value where higher is better.
                    if(leido!=-1)pertmp4=ppertmp4;
                    if (recuperada) {
                        if (data.get().getScores().getCount()>0) {
                            if (!data.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                pertmp4=ant;
                                if(isSignedIn()) iPerTmp4();
                                return;
                            }
                            int punjug=(int) data.get().getScores().get(0).getRawScore();
                            // Higher is better here: pending 900 with board 850 keeps 900, and
                            // board 950 takes 950. A pending defrec2 (-1) is beaten by any
                            // non-negative score.
                            if (punjug>ppertmp4) pertmp4 = punjug;
                            if (leido==-1)leido=initcpu;
                        }
                    } else if (actual) {
                        if (data2.get() != null) {
                            int punjug=(int) data2.get().getRawScore();
                            if (punjug>ppertmp4)pertmp4=punjug;
                        }
                        if(leido==-1)leido=initcpu;
                    }

                    // Submit and clear the pending worst time under the same rule as best time.
                    if (ppertmp4!=defrec2 && (leido!=-1 || pertmp4==ppertmp4)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                            .submitScore(getString(R.string.leaderboard_peor_tiempo_4palos_ER), ppertmp4);
                            ppertmp4 = defrec2;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())lMejMov4();
                }
            }
            if (recuperada) {
                data.get().release();
            }
        }catch (SecurityException ignored){
            desconectabotones();
        }
    }

    private void processResultMejMov4(AnnotatedData<LeaderboardsClient.LeaderboardScores> data,
                                      AnnotatedData<LeaderboardScore> data2, boolean recuperada, boolean actual) {
        try {
            if (initcpu==22) {
                if (data == null && recuperada) {
                    //ni hay datos ni entrada
                    if (actual) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iMejMov4();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lMejMov4();
                        } else {
                            tim();
                        }
                    }
                } else {//data!=null || entrada

                    int ant=mejmov4;
                    // Seed from the pending fewest-moves value once a board score has been read.
                    if(leido!=-1)mejmov4=pmejmov4;
                    if (recuperada) {
                        if (data.get().getScores().getCount()>0) {
                            if (!data.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                mejmov4=ant;
                                if(isSignedIn()) iMejMov4();
                                return;
                            }
                            int punjug=(int) data.get().getScores().get(0).getRawScore();
                            // Fewer moves is better; takes the board value when it is lower or
                            // nothing is pending.
                            if (punjug<pmejmov4 || pmejmov4==defrec2)
                                mejmov4 = punjug;
                            if (leido==-1)leido=initcpu;
                        }
                    } else if (actual) {
                        if (data2.get()!=null) {
                            int punjug=(int) data2.get().getRawScore();
                            if (punjug<pmejmov4 || pmejmov4==defrec2)mejmov4=punjug;
                        }
                        if (leido==-1)leido=initcpu;
                    }
                    if (leido!=-1) {
                        // Inclusive and independent thresholds: 80 unlocks only the 100 one, 75
                        // unlocks both.
                        if (mejmov4<=100 && mejmov4!=defrec2) {
                            if (isSignedIn()) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                        .unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_4palos_ER));
                            }
                        }
                        if (mejmov4<=75 && mejmov4!=defrec2) {
                            if (isSignedIn()) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                        .unlockImmediate(getString(R.string.achievement_menos_de_75_movimientos_4palos_ER));
                            }
                        }
                    }
                    // Submit and clear the pending fewest-moves value under the shared rule.
                    if (pmejmov4!=defrec2 && (leido!=-1 || mejmov4==pmejmov4)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_menos_movimientos_4palos_ER), pmejmov4);
                            pmejmov4=defrec2;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())lPerMov4();
                }
            }
            if (recuperada) {
                data.get().release();
            }
        }catch (SecurityException ignored){
            desconectabotones();
        }

    }
    private void processResultPerMov4(AnnotatedData<LeaderboardsClient.LeaderboardScores> data,
                                      AnnotatedData<LeaderboardScore> data2, boolean recuperada, boolean actual) {
        try {
            if (initcpu==23) {
                if (data == null && recuperada) {
                    //ni hay datos ni entrada
                    if (actual) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPerMov4();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPerMov4();
                        } else {
                            tim();
                        }
                    }
                } else {//data!=null || entrada
                    int ant = permov4;
                    // Seed from the pending most-moves value once a board score has been read.
                    if(leido!=-1)permov4=ppermov4;
                    if (recuperada) {
                        if (data.get().getScores().getCount()>0) {
                            if (!data.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                permov4 = ant;
                                if (isSignedIn()) iPerMov4();
                                return;
                            }
                            int punjug=(int) data.get().getScores().get(0).getRawScore();
                            // More moves is kept: pending 120 with board 110 keeps 120.
                            if (punjug>ppermov4) permov4 = punjug;
                            if (leido==-1)leido=initcpu;
                        }
                    } else if (actual) {
                        if (data2.get() != null) {
                            int punjug=(int) data2.get().getRawScore();
                            if (punjug>ppermov4)permov4=punjug;
                        }
                        if(leido==-1)leido=initcpu;
                    }
                    // Submit and clear the pending most-moves value under the shared rule.
                    if (ppermov4!=defrec2 && (leido!=-1 || permov4==ppermov4)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                            .submitScore(getString(R.string.leaderboard_mas_movimientos_4palos_ER), ppermov4);
                            ppermov4 = defrec2;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) lMejPto4();
                }
            }
            if (recuperada) {
                data.get().release();
            }
        }catch (SecurityException ignored){
            desconectabotones();
        }
    }

    /**
     * Loads a one-entry page centered on the player, using the current collection.
     */
    private void lPerMov4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mas_movimientos_4palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {
                                processResultPerMov4(data, null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            // no friends found on leaderboard, try public instead
                            Depuracion2("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                lPerMov4();
                            }
                        } else {
                            reintentos++;
                            // Same rule as the other player-centered loads, gated on permov4 still
                            // being defrec2.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                                //No hay datos en google
                                Depuracion2("nodata:"+initcpu,false);
                                if (isSignedIn() && permov4==defrec2) {
                                    processResultPerMov4(null,null, false, false);
                                }
                            }else {
                                if (isSignedIn() && reintentos < maxreint) {
                                    lPerMov4();
                                } else {
                                    tim();
                                }
                            }
                        }
                    }
                });
    }
    private void iPerMov4() {
        // Own public score on the most-moves board, read when the player-centered page shows
        // someone else first.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mas_movimientos_4palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        // A null result uses up a retry like a failure does.
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPerMov4(null,leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) iPerMov4();
                            else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) iPerMov4();
                        else {
                            tim();
                        }
                    }
                });
    }

    /**
     * Loads a one-entry page centered on the player, using the current collection.
     */
    private void lMejMov4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_menos_movimientos_4palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {
                                processResultMejMov4(data, null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            // no friends found on leaderboard, try public instead
                            Depuracion2("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                lMejMov4();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                                //No hay datos en google
                                Depuracion2("nodata:"+initcpu,false);
                                // Same rule, gated on mejmov4 still being defrec2.
                                if (isSignedIn() && mejmov4==defrec2) {
                                    processResultMejMov4(null,null, false, false);
                                }
                            }else {
                                if (isSignedIn() && reintentos < maxreint) {
                                    lMejMov4();
                                } else {
                                    tim();
                                }
                            }
                        }
                    }
                });
    }
    private void iMejMov4() {
        // Own public score on the fewest-moves board, read when the player-centered page shows
        // someone else first.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_menos_movimientos_4palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        // A null result uses up a retry like a failure does.
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultMejMov4(null,leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) iMejMov4();
                            else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) iMejMov4();
                        else {
                            tim();
                        }
                    }
                });
    }
}
