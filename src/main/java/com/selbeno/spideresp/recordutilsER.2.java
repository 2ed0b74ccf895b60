package com.selbeno.spideresp;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Holds statistics for three variants with suffixes 1, 2 and 4: running totals, pending
 * leaderboard values (p prefix) and values read from SQL (sp prefix).
 */
public class recordutilsER extends recordutils {
    static int anpar1;
    static int anpar2;
    static int anpar4;
    /**
     * Starts at 3 and drops to 0 after a 26703 failure.
     */
    static int collection = 3;
    static String cplayer = "";
    static int initcpu;
    static int initonl;
    /**
     * actualizacpu treats -1, 0 and values above 0 as three separate states.
     */
    static int leido = -1;
    public static int maxreint = 3;
    static int mejmov1;
    static int mejmov2;
    static int mejmov4;
    static int mejpto1;
    static int mejpto2;
    static int mejpto4;
    static int mejtmp1;
    static int mejtmp2;
    static int mejtmp4;
    static int minrec1 = 3;
    static int minrec2 = 6;
    static int minrec3 = 9;
    static int npar1;
    static int npar2;
    static int npar4;
    /**
     * initcpu is compared against numrec and minrec1 to minrec3; each match triggers a different
     * step in actualizacpu.
     */
    static int numrec = 24;
    static int pargan1;
    static int pargan2;
    static int pargan4;
    static int parper1;
    static int parper2;
    static int parper4;
    static int permov1;
    static int permov2;
    static int permov4;
    static int pertmp1;
    static int pertmp2;
    static int pertmp4;
    static int pmejmov1;
    static int pmejmov2;
    static int pmejmov4;
    static int pmejpto1;
    static int pmejpto2;
    static int pmejpto4;
    static int pmejtmp1;
    static int pmejtmp2;
    static int pmejtmp4;
    static int pnpar1;
    static int pnpar2;
    static int pnpar4;
    static int ppargan1;
    static int ppargan2;
    static int ppargan4;
    static int pparper1;
    static int pparper2;
    static int pparper4;
    static int ppermov1;
    static int ppermov2;
    static int ppermov4;
    static int ppertmp1;
    static int ppertmp2;
    static int ppertmp4;
    static int spmejmov1;
    static int spmejmov2;
    static int spmejmov4;
    static int spmejpto1;
    static int spmejpto2;
    static int spmejpto4;
    static int spmejtmp1;
    static int spmejtmp2;
    static int spmejtmp4;
    static int spnpar1;
    static int spnpar2;
    static int spnpar4;
    static int sppargan1;
    static int sppargan2;
    static int sppargan4;
    static int spparper1;
    static int spparper2;
    static int spparper4;
    static int sppermov1;
    static int sppermov2;
    static int sppermov4;
    static int sppertmp1;
    static int sppertmp2;
    static int sppertmp4;
    int reintentos;
    /**
     * Value of pargan1 that allows the no-data result in lPG.
     */
    int defrec = 0;
    /**
     * Sentinel for no record in best and worst fields, and for nothing pending in the p record
     * fields.
     */
    int defrec2 = -1;
    boolean sqldat = false;

    /**
     * Dispatches on initcpu and leido. At numrec, and only while sqldat is false, leido above 0
     * resets the counters and starts lPJ, 0 flushes all three variants and saves, and -1 loads
     * saved records. At minrec1, minrec2 and minrec3 with leido 0 each branch handles one variant.
     */
    public void actualizacpu() {
        reintentos = 0;
        Depuracion2("act:" + initcpu, false);
        if (initcpu == numrec && !sqldat) {
            Depuracion2("init10:" + leido, false);
            if (leido > 0) {
                initcpu = 0;
                initonl = 0;
                reintentos = 0;
                leido = 0;
                try {
                    lPJ();
                } catch (SecurityException e) {
                    // A SecurityException from lPJ ends in desconectabotones instead of
                    // propagating.
                    desconectabotones();
                }
            } else if (leido == 0) {
                actpend1();
                actpend3();
                actpend2();
                // Only this full flush passes true to guardrecords; the per-variant branches pass
                // false.
                guardrecords(true);
            } else if (leido == -1) {
                cargarecords(getSharedPreferences("SpiderEsp", 0), cplayer, false);
            }
        } else if (initcpu == minrec1 && leido == 0) {
            // Games played since the anpar1 baseline; a positive value marks the played-count
            // board as pending for actpend1. For example pargan1 = 40, parper1 = 25 and anpar1 =
            // 60 give 5.
            pnpar1 = pargan1 + parper1 - anpar1;
            npar1 = pargan1 + parper1;
            if (npar1 >= 100) {
                // Needs at least 100 games and strictly more than half of them won, with integer
                // division: 101 games gives 50, so 51 wins are needed.
                if (pargan1 > npar1 / 2)
                    if (isSignedIn()) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_1palo_ER));
                    }
            }
            actpend1();
            guardrecords(false);
        } else if (initcpu == minrec2 && leido == 0) {
            pnpar2 = pargan2 + parper2 - anpar2;
            npar2 = pargan2 + parper2;
            if (npar2 >= 100) {
                // Strictly more than a quarter won: 100 games need at least 26 wins.
                if (pargan2 > npar2 / 4)
                    if (isSignedIn()) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_2palos_ER));
                    }
            }
            actpend2();
            guardrecords(false);
        } else if (initcpu == minrec3 && leido == 0) {
            pnpar4 = pargan4 + parper4 - anpar4;
            npar4 = pargan4 + parper4;
            if (npar4 >= 100) {
                // Strictly more than a tenth won: 150 games give 15, so 16 wins are needed.
                if (pargan4 > npar4 / 10) {
                    if (isSignedIn()) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_4palos_ER));
                    }
                }
            }
            if (isSignedIn()) {
                // setStepsImmediate takes an absolute step count, so the sum of wins is sent each
                // time: 50 + 30 + 20 gives 100.
                int tot200 = pargan1 + pargan2 + pargan4;
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .setStepsImmediate(getString(R.string.achievement_ganar_200_partidas_ER), tot200);
            }
            actpend3();
            guardrecords(false);
        }
    }

    /**
     * Sends pending values for variant 1. Counters are pending when above 0, and the board
     * receives the running total, not the delta; record fields are pending when not defrec2. Each
     * is reset right after its submit call. When signed out nothing is sent and the values stay
     * pending.
     */
    protected void actpend1() {
        if (isSignedIn()) {
            if (pnpar1 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_jugadas_1palo_ER), npar1);
                pnpar1 = 0;
            }
            if (ppargan1 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_ganadas_1palo_ER), pargan1);
                ppargan1 = 0;
            }
            if (pparper1 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_perdidas_1palo_ER), parper1);
                pparper1 = 0;
            }
            if (pmejpto1 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_puntuacion_1palo_ER), pmejpto1);
                pmejpto1 = defrec2;
            }
            if (pmejtmp1 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_tiempo_1palo_ER), pmejtmp1);
                pmejtmp1 = defrec2;
            }
            if (ppertmp1 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_peor_tiempo_1palo_ER), ppertmp1);
                ppertmp1 = defrec2;
            }
            if (pmejmov1 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_menos_movimientos_1palo_ER), pmejmov1);
                pmejmov1 = defrec2;
            }
            if (ppermov1 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mas_movimientos_1palo_ER), ppermov1);
                ppermov1 = defrec2;
            }
        }
    }

    /**
     * Same rules as actpend1, for variant 2.
     */
    protected void actpend2() {
        if (isSignedIn()) {
            if (pnpar2 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_jugadas_2palos_ER), npar2);
                pnpar2 = 0;
            }
            if (ppargan2 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_ganadas_2palos_ER), pargan2);
                ppargan2 = 0;
            }
            if (pparper2 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_perdidas_2palos_ER), parper2);
                pparper2 = 0;
            }
            if (pmejpto2 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_puntuacion_2palos_ER), pmejpto2);
                pmejpto2 = defrec2;
            }
            if (pmejtmp2 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_tiempo_2palos_ER), pmejtmp2);
                pmejtmp2 = defrec2;
            }
            if (ppertmp2 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_peor_tiempo_2palos_ER), ppertmp2);
                ppertmp2 = defrec2;
            }
            if (pmejmov2 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_menos_movimientos_2palos_ER), pmejmov2);
                pmejmov2 = defrec2;
            }
            if (ppermov2 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mas_movimientos_2palos_ER), ppermov2);
                ppermov2 = defrec2;
            }
        }
    }

    /**
     * Same rules as actpend1, for variant 4.
     */
    protected void actpend3() {
        if (isSignedIn()) {
            if (pnpar4 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_jugadas_4palos_ER), npar4);
                pnpar4 = 0;
            }
            if (ppargan4 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_ganadas_4palos_ER), pargan4);
                ppargan4 = 0;
            }
            if (pparper4 > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_perdidas_4palos_ER), parper4);
                pparper4 = 0;
            }
            if (pmejpto4 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_puntuacion_4palos_ER), pmejpto4);
                pmejpto4 = defrec2;
            }
            if (pmejtmp4 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_tiempo_4palos_ER), pmejtmp4);
                pmejtmp4 = defrec2;
            }
            if (ppertmp4 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_peor_tiempo_4palos_ER), ppertmp4);
                ppertmp4 = defrec2;
            }
            if (pmejmov4 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_menos_movimientos_4palos_ER), pmejmov4);
                pmejmov4 = defrec2;
            }
            if (ppermov4 != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mas_movimientos_4palos_ER), ppermov4);
                ppermov4 = defrec2;
            }
        }
    }

    /**
     * Merges the sp values into the running totals and records of all three variants.
     */
    protected void actpendSQL() {
        boolean actu = false;
        if (spnpar2 > 0) {
            // SQL counts are added to the totals rather than compared, so they act as deltas on
            // top of the current values.
            npar2 += spnpar2;
            actu = true;
        }
        if (sppargan2 > 0) {
            pargan2 += sppargan2;
            actu = true;
        }
        if (spparper2 > 0) {
            parper2 += spparper2;
            actu = true;
        }

        if (spnpar4 > 0) {
            npar4 += spnpar4;
            actu = true;
        }
        if (sppargan4 > 0) {
            pargan4 += sppargan4;
            actu = true;
        }
        if (spparper4 > 0) {
            parper4 += spparper4;
            actu = true;
        }

        if (spnpar1 > 0) {
            npar1 += spnpar1;
            actu = true;
        }
        if (sppargan1 > 0) {
            pargan1 += sppargan1;
            actu = true;
        }
        if (spparper1 > 0) {
            parper1 += spparper1;
            actu = true;
        }

        if (spmejtmp2 != defrec2) {
            // Best time and moves keep the lower value. A local defrec2 means no record yet and
            // must be replaced, because -1 would otherwise beat every real value.
            if (spmejtmp2 < mejtmp2 || mejtmp2 == defrec2) {
                mejtmp2 = spmejtmp2;
                actu = true;
            }
        }
        if (sppertmp2 != defrec2) {
            // Worst values keep the higher one; a local defrec2 of -1 loses to any value of 0 or
            // more without a separate check.
            if (sppertmp2 > pertmp2) {
                pertmp2 = sppertmp2;
                actu = true;
            }
        }
        if (spmejmov2 != defrec2) {
            if (spmejmov2 < mejmov2 || mejmov2 == defrec2) {
                mejmov2 = spmejmov2;
                actu = true;
            }
        }
        if (sppermov2 != defrec2) {
            if (sppermov2 > permov2) {
                permov2 = sppermov2;
                actu = true;
            }
        }

        if (spmejtmp4 != defrec2) {
            if (spmejtmp4 < mejtmp4 || mejtmp4 == defrec2) {
                mejtmp4 = spmejtmp4;
                actu = true;
            }
        }
        if (sppertmp4 != defrec2) {
            if (sppertmp4 > pertmp4) {
                pertmp4 = sppertmp4;
                actu = true;
            }
        }
        if (spmejmov4 != defrec2) {
            if (spmejmov4 < mejmov4 || mejmov4 == defrec2) {
                mejmov4 = spmejmov4;
                actu = true;
            }
        }
        if (sppermov4 != defrec2) {
            if (sppermov4 > permov4) {
                permov4 = sppermov4;
                actu = true;
            }
        }

        if (spmejtmp1 != defrec2) {
            if (spmejtmp1 < mejtmp1 || mejtmp1 == defrec2) {
                mejtmp1 = spmejtmp1;
                actu = true;
            }
        }
        if (sppertmp1 != defrec2) {
            if (sppertmp1 > pertmp1) {
                pertmp1 = sppertmp1;
                actu = true;
            }
        }
        if (spmejmov1 != defrec2) {
            if (spmejmov1 < mejmov1 || mejmov1 == defrec2) {
                mejmov1 = spmejmov1;
                actu = true;
            }
        }
        if (sppermov1 != defrec2) {
            if (sppermov1 > permov1) {
                permov1 = sppermov1;
                actu = true;
            }
        }

        // Best score keeps the higher value.
        if (spmejpto1 != defrec2) {
            if (spmejpto1 > mejpto1) {
                mejpto1 = spmejpto1;
                actu = true;
            }
        }
        if (spmejpto2 != defrec2) {
            if (spmejpto2 > mejpto2) {
                mejpto2 = spmejpto2;
                actu = true;
            }
        }
        if (spmejpto4 != defrec2) {
            if (spmejpto4 > mejpto4) {
                mejpto4 = spmejpto4;
                actu = true;
            }
        }
        // Writes back only when at least one value changed, for the current cplayer.
        if (actu) {
            new actSQL().execute(cplayer);
        }
    }

    /**
     * Loads one entry centred on the player from the variant 1 won-games board, using the current
     * collection.
     */
    private void lPG() {
        String userLeaderboardId = getString(R.string.leaderboard_partidas_ganadas_1palo_ER);
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(userLeaderboardId, 2, collection, 1, true/*forceReload*/)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultPG(leaderboardScoresAnnotatedData, null, true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(Exception e) {
                        // 26703: no friends collection available, retry with collection 0
                        if (e.getMessage().startsWith((Integer.toString(26703)))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            // collection is static, so every later load in this process also uses
                            // collection 0. This retry does not count toward reintentos.
                            collection = 0;
                            if (isSignedIn()) {
                                lPG();
                            }
                        } else {
                            // reintentos is shared with iPG and reset only in actualizacpu, so
                            // this budget counts every failure since the last reset.
                            reintentos++;
                            // 26504: no data yet for this leaderboard
                            if (e.getMessage().startsWith((Integer.toString(26504))) && reintentos == maxreint) {
                                Depuracion2("nodata:" + initcpu, false);
                                if (isSignedIn() && pargan1 == defrec) {
                                    processResultPG(null, null, false, false);
                                }
                            } else if (isSignedIn() && reintentos < maxreint) {
                                lPG();
                            } else {
                                tim();
                            }
                        }
                    }
                });
    }

    /**
     * Loads the player's own entry on the variant 1 won-games board. Failures retry while signed
     * in until reintentos reaches maxreint, then fall back to tim().
     */
    private void iPG() {
        String userLeaderboardId = getString(R.string.leaderboard_partidas_ganadas_1palo_ER);
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(userLeaderboardId, 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        // A null result counts as a failure and uses the same retry budget.
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPG(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                iPG();
                            } else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPG();
                        } else {
                            tim();
                        }
                    }
                });
    }
}
