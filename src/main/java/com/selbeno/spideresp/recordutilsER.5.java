package com.selbeno.spideresp;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Uploads and reconciles the Play Games records for the ER variant as a chain of stages. Each
 * stage handles one leaderboard, and its result handler starts the load for the next one.
 */
public class recordutilsER
        extends recordutils {

    /**
     * Holds -1 until a leaderboard read has succeeded. It then holds the stage number (initcpu)
     * where that first read happened, and later stages trust their stored values from then on.
     */
    static int leido = -1;
    /**
     * Sentinel meaning "no record". Every field compared with it has no value while it equals -1.
     */
    int defrec2 = -1;
    int reintentos;
    public static int maxreint = 3; //cuantos intentos de capturar record
    static int initcpu; //indica en que carga estoy
    /**
     * The current player's id. A centered list entry counts as our own score only when its holder
     * id equals this.
     */
    static String cplayer = "";
    /**
     * Leaderboard collection passed to loadPlayerCenteredScores. It starts at 3, and the
     * no_friends branches set it to 0 (public) for every later load.
     */
    static int collection = 3;
    /**
     * Best values known for this player, one per leaderboard.
     */
    static
    int mejpto2;
    static
    int mejtmp2;
    static
    int mejmov2;
    static
    int permov1;
    static
    int pertmp2;
    /**
     * Pending local records (p-prefix) not yet submitted. Each is reset to defrec2 once submitted.
     */
    static
    int pmejpto2;
    static
    int pmejtmp2;
    static
    int ppermov1;
    static
    int ppertmp2;

    /**
     * Stage 13 handler. MsimM marks a player-centered list in scores. MsimM2 marks a single own
     * score in scoreann. With both false nothing is read: the pending record is still submitted
     * and the chain advances.
     */
    private void processResultPerMov(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> scoreann, boolean MsimM, boolean MsimM2) {
        try {
            // Results arriving when another stage is active are ignored, so late or repeated
            // callbacks cannot apply a score twice.
            if (initcpu == 13) {
                // A missing list counts as one more attempt. Once maxreint is reached or the
                // player is signed out, tim() takes over instead of another load.
                if (scores == null && MsimM) {
                    if (MsimM2) {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= maxreint) {
                            tim();
                        } else {
                            iPerMov();
                        }
                    } else {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= maxreint) {
                            tim();
                        } else {
                            lPerMov();
                        }
                    }
                } else {
                    // Kept so the value can be restored if the top entry belongs to someone else.
                    int lMenosMov = permov1;
                    // After a successful read the pending record is the starting point, and only a
                    // higher server score replaces it.
                    if (leido != -1)
                        permov1 = ppermov1;

                    if (MsimM) {
                        // An empty list reads nothing, leaves leido unchanged and falls through to
                        // the submit step.
                        if (scores.get().getScores().getCount() > 0) {
                            // maxResults is 1, so only entry 0 is checked. If it is not ours, our
                            // own score is requested separately.
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int nuevoMovEs1palo = (int) (scores.get().getScores().get(0).getRawScore());
                                // More is better here. A server score only wins if it beats the
                                // pending one.
                                if (nuevoMovEs1palo > ppermov1) {
                                    permov1 = nuevoMovEs1palo;
                                }
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                //el primero no soy yo: pido mi propia puntuacion
                                permov1 = lMenosMov;
                                if (isSignedIn())
                                    iPerMov();
                                // Returns without advancing initcpu, so the iPerMov result is
                                // handled again by this same stage.
                                return;
                            }
                        }
                    } else {
                        if (MsimM2) {
                            if (scoreann.get() != null) {
                                int nuevoMovEs1palo = (int)(scoreann.get().getRawScore());
                                if (nuevoMovEs1palo > ppermov1) {
                                    permov1 = nuevoMovEs1palo;
                                }
                            }
                            if (leido == -1) leido = initcpu;
                        }
                    }
                    //subo el record pendiente si lo hay
                    if (ppermov1 != defrec2 && (leido != -1 || permov1 == ppermov1) && isSignedIn()) {
                        // Submits only when a record is pending, signed in, and either a read
                        // succeeded or the server value did not exceed it. The pending value is
                        // then cleared and saved.
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos_1palo_ER), ppermov1);
                        ppermov1 = defrec2;
                        guardrecords(false);
                    }
                    // Advances to stage 14. The stage gate in processResultMejPto2 depends on this
                    // happening before lMejPto2 is called.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejPto2();
                }
            }
            // Frees the score buffer from a centered load, whichever stage was active.
            if (MsimM)
                scores.get().release();
        } catch (SecurityException e) {
            // A SecurityException from a Games client call goes to desconectabotones() instead of
            // continuing the chain.
            desconectabotones();
        }
    }

    private void lMejTmp2() {
        // Loads the player-centered all-time list (2 per the inline comment), 1 entry, forced
        // reload, from the current collection.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_tiempo_2palos_ER),2/*LeaderboardVariant.TIME_SPAN_ALL_TIME*/, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> ledgerVariant) {
                        processResultMejTmp2(ledgerVariant, null, true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        //sin amigos: repito la busqueda en la coleccion publica
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            collection = 0;
                            if (isSignedIn())
                                lMejTmp2();
                        } else {
                            reintentos++;
                            // Only on the last allowed attempt with the nodata code, and only if
                            // no best time is known, is stage 15 run with no data so the chain
                            // moves on.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion2("nodata:" + initcpu, false);
                                if (isSignedIn() && mejtmp2 == defrec2)
                                    processResultMejTmp2(null, null, false, false);
                            } else {
                                // Any other failure retries until maxreint, then hands over to
                                // tim().
                                if (isSignedIn() && reintentos < maxreint)
                                    lMejTmp2();
                                else tim();
                            }
                        }
                    }
                });
    }

    private void iMejTmp2() {
        // Reads just the signed-in player's own all-time score, used when the top of the centered
        // list is someone else.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_tiempo_2palos_ER),2/*LeaderboardVariant.TIME_SPAN_ALL_TIME*/, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> ledgerVariant) {
                        // A null result is treated like a failure and uses the same retry budget.
                        if (ledgerVariant != null)
                            processResultMejTmp2(null, ledgerVariant, false, true);
                        else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iMejTmp2();
                            else tim();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iMejTmp2();
                        else tim();
                    }
                });
    }

    /**
     * Stage 14 handler for the best-score leaderboard. It follows the same flow as stage 13.
     */
    private void processResultMejPto2(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> scoreann, boolean MsimM, boolean MsimM2) {
        try {
            if (initcpu == 14) {
                if (scores == null && MsimM) {
                    if (MsimM2) {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= maxreint) {
                            tim();
                        } else {
                            iMejPto2();
                        }
                    } else {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= maxreint) {
                            tim();
                        } else {
                            lMejPto2();
                        }
                    }
                } else {
                    int lMejPto = mejpto2;
                    if (leido != -1)
                        mejpto2 = pmejpto2;

                    if (MsimM) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int nuevoPtoEs2palo = (int) (scores.get().getScores().get(0).getRawScore());
                                // Higher is better, the same as the movement record.
                                if (nuevoPtoEs2palo > pmejpto2) {
                                    mejpto2 = nuevoPtoEs2palo;
                                }
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                //el primero no soy yo: pido mi propia puntuacion
                                mejpto2 = lMejPto;
                                if (isSignedIn())
                                    iMejPto2();
                                return;
                            }
                        }
                    } else {
                        if (MsimM2) {
                            if (scoreann.get() != null) {
                                int nuevoPtoEs2palo = (int)(scoreann.get().getRawScore());
                                if (nuevoPtoEs2palo > pmejpto2) {
                                    mejpto2 = nuevoPtoEs2palo;
                                }
                            }
                            if (leido == -1) leido = initcpu;
                        }
                    }
                    //subo el record pendiente si lo hay
                    if (pmejpto2 != defrec2 && (leido != -1 || mejpto2 == pmejpto2) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_puntuacion_2palos_ER), pmejpto2);
                        pmejpto2 = defrec2;
                        guardrecords(false);
                    }
                    // Advances to stage 15 before starting its load.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejTmp2();
                }
            }
            if (MsimM)
                scores.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    private void lPerTmp2() {
        // Same centered all-time load as lMejTmp2, but for the worst-time leaderboard.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_peor_tiempo_2palos_ER), 2/*LeaderboardVariant.TIME_SPAN_ALL_TIME*/, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> ledgerVariant) {
                        processResultPerTmp2(ledgerVariant, null, true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        //sin amigos: repito la busqueda en la coleccion publica
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            collection = 0;
                            if (isSignedIn())
                                lPerTmp2();
                        } else {
                            reintentos++;
                            // Falls through to stage 16 with no data only if no worst time is
                            // known yet.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion2("nodata:" + initcpu, false);
                                if (isSignedIn() && pertmp2 == defrec2)
                                    processResultPerTmp2(null, null, false, false);
                            } else {
                                if (isSignedIn() && reintentos < maxreint)
                                    lPerTmp2();
                                else tim();
                            }
                        }
                    }
                });
    }

    private void iPerTmp2() {
        // Own-score fallback for stage 16.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_tiempo_2palos_ER), 2/*LeaderboardVariant.TIME_SPAN_ALL_TIME*/, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> ledgerVariant) {
                        if (ledgerVariant != null)
                            processResultPerTmp2(null, ledgerVariant, false, true);
                        else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iPerTmp2();
                            else tim();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iPerTmp2();
                        else tim();
                    }
                });
    }

    /**
     * Stage 15 handler for the best-time leaderboard. Lower is better here, unlike the other
     * stages.
     */
    private void processResultMejTmp2(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> scoreann, boolean MsimM, boolean MsimM2) {
        try {
            if (initcpu == 15) {
                if (scores == null && MsimM) {
                    if (MsimM2) {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= maxreint) {
                            tim();
                        } else {
                            iMejTmp2();
                        }
                    } else {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= maxreint) {
                            tim();
                        } else {
                            lMejTmp2();
                        }
                    }
                } else {
                    int lMenosTmp = mejtmp2;
                    if (leido != -1)
                        mejtmp2 = pmejtmp2;

                    if (MsimM) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int nuevoTmpEs2palo = (int) (scores.get().getScores().get(0).getRawScore());
                                // Takes the server time if it is shorter than the pending one, or
                                // if no time is pending. A plain less-than test would never beat
                                // the -1 sentinel.
                                if (nuevoTmpEs2palo < pmejtmp2 || pmejtmp2 == defrec2) {
                                    mejtmp2 = nuevoTmpEs2palo;
                                }
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                //el primero no soy yo: pido mi propia puntuacion
                                mejtmp2 = lMenosTmp;
                                if (isSignedIn())
                                    iMejTmp2();
                                // The stage is left unchanged, so the iMejTmp2 result is handled
                                // here.
                                return;
                            }
                        }
                    } else {
                        if (MsimM2) {
                            if (scoreann.get() != null) {
                                int nuevoTmpEs2palo = (int)(scoreann.get().getRawScore());
                                if (nuevoTmpEs2palo < pmejtmp2 || pmejtmp2 == defrec2) {
                                    mejtmp2 = nuevoTmpEs2palo;
                                }
                            }
                            if (leido == -1) leido = initcpu;
                        }
                    }
                    //añadir las condecoraciones y subir el record pendiente si lo hay
                    if (leido != -1) {
                        // The thresholds are 480 (8*60) and 240 (4*60), inclusive. The defrec2
                        // check is needed because -1 would pass both tests. Both checks are
                        // independent, so a time of 200 unlocks both achievements.
                        if (mejtmp2 <= (8 * 60) && mejtmp2 != defrec2) {
                            if (isSignedIn())
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_ocho_minutos_2palos_ER));
                        }
                        if (mejtmp2 <= (4 * 60) && mejtmp2 != defrec2) {
                            if (isSignedIn())
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_cuatro_minutos_2palos_ER));
                        }
                    }
                    // Same pending-submit rule as the other stages, applied to the best time.
                    if (pmejtmp2 != defrec2 && (leido != -1 || mejtmp2 == pmejtmp2) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_2palos_ER), pmejtmp2);
                        pmejtmp2 = defrec2;
                        guardrecords(false);
                    }
                    // Advances to stage 16 before lPerTmp2.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPerTmp2();
                }
            }
            if (MsimM)
                scores.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    private void lMejMov2() {
        // Centered all-time load for the fewest-moves leaderboard, whose result handler is
        // processResultMejMov2.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_menos_movimientos_2palos_ER), 2/*LeaderboardVariant.TIME_SPAN_ALL_TIME*/, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> ledgerVariant) {
                        processResultMejMov2(ledgerVariant, null, true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        //sin amigos: repito la busqueda en la coleccion publica
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            collection = 0;
                            if (isSignedIn())
                                lMejMov2();
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion2("nodata:" + initcpu, false);
                                // Runs the next stage with no data only if no move record is
                                // known.
                                if (isSignedIn() && mejmov2 == defrec2)
                                    processResultMejMov2(null, null, false, false);
                            } else {
                                if (isSignedIn() && reintentos < maxreint)
                                    lMejMov2();
                                else tim();
                            }
                        }
                    }
                });
    }

    private void iMejMov2() {
        // Own-score fallback for the fewest-moves leaderboard.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_menos_movimientos_2palos_ER), 2/*LeaderboardVariant.TIME_SPAN_ALL_TIME*/, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> ledgerVariant) {
                        if (ledgerVariant != null)
                            processResultMejMov2(null, ledgerVariant, false, true);
                        else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iMejMov2();
                            else tim();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iMejMov2();
                        else tim();
                    }
                });
    }

    /**
     * Stage 16 handler for the worst-time leaderboard. Higher is better, so a longer server time
     * replaces the pending one.
     */
    private void processResultPerTmp2(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores, AnnotatedData<LeaderboardScore> scoreann, boolean MsimM, boolean MsimM2) {
        try {
            if (initcpu == 16) {
                if (scores == null && MsimM) {
                    if (MsimM2) {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= maxreint) {
                            tim();
                        } else {
                            iPerTmp2();
                        }
                    } else {
                        reintentos++;
                        if (!isSignedIn() || reintentos >= maxreint) {
                            tim();
                        } else {
                            lPerTmp2();
                        }
                    }
                } else {
                    // Kept for restoring if the top entry belongs to someone else.
                    int mMayorTmp = pertmp2;
                    if (leido != -1)
                        pertmp2 = ppertmp2;

                    if (MsimM) {
                        if (scores.get().getScores().getCount() > 0) {
                            if (scores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int nuevoTmpEs2palo = (int) (scores.get().getScores().get(0).getRawScore());
                                if (nuevoTmpEs2palo > ppertmp2) {
                                    pertmp2 = nuevoTmpEs2palo;
                                }
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                //el primero no soy yo: pido mi propia puntuacion
                                pertmp2 = mMayorTmp;
                                if (isSignedIn())
                                    iPerTmp2();
                                return;
                            }
                        }
                    } else {
                        if (MsimM2) {
                            if (scoreann.get() != null) {
                                int nuevoTmpEs2palo = (int)(scoreann.get().getRawScore());
                                if (nuevoTmpEs2palo > ppertmp2) {
                                    pertmp2 = nuevoTmpEs2palo;
                                }
                            }
                            if (leido == -1) leido = initcpu;
                        }
                    }
                    //subo el record pendiente si lo hay
                    if (ppertmp2 != defrec2 && (leido != -1 || pertmp2 == ppertmp2) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo_2palos_ER), ppertmp2);
                        ppertmp2 = defrec2;
                        guardrecords(false);
                    }
                    // Advances past stage 16 before the fewest-moves load starts.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejMov2();
                }
            }
            if (MsimM)
                scores.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

}
