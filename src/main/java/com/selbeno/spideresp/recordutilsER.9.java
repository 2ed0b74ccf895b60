package com.selbeno.spideresp;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static fields keep the sync progress and pending local counts alive across recreations of this
 * activity.
 */
public class recordutilsER extends recordutils {
    /**
     * Passed as the collection argument of the centered load; set to 0 after a "no_friends"
     * failure and kept at 0 from then on, since it is static.
     */
    static int collection = 3;
    static String cplayer = "";
    static int initcpu;
    static int initonl;
    static int mejpto1;
    static int pargan4;
    static int parper4;
    static long pparcpu4;
    static int ppargan4;
    static int pparper4;
    static Timer timer3;

    /**
     * Attempts allowed per sync step before falling back to the timed retry in tim().
     */
    public static int maxreint = 3;
    /**
     * Shared by every sync step; the timer task resets it to 0 before each timed retry.
     */
    int reintentos;

    int defrec2 = -1;
    boolean conectado=false;
    MyTimerTask3 myTimerTask3;
    int delay = 10000;

    GoogleSignInOptions signInOptions;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // Starts the leaderboard sync straight away when an account is already known.
        if (isSignedIn())
            Connected();
    }

    protected void signInSilently() {
        GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        // Only tries a silent sign-in when the last account lacks the games scopes.
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this),
                signInOptions.getScopeArray())) {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
            signInClient.silentSignIn().addOnCompleteListener(this,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {

                            if (task.isSuccessful()) {
                                GoogleSignInAccount signedInAccount = task.getResult();
                                // conectado guards against starting Connected() twice when
                                // onResume already did.
                                if (isSignedIn() && conectado == false)
                                    Connected();
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSignedIn()) {
            if (conectado == false) {
                Connected();
            }
        }
        else if (initcpu>0)
            signInSilently();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending retry so no leaderboard call fires while paused.
        if (timer3 != null) {
            timer3.cancel();
            timer3 = null;
        }
        guardrecords(false);
        // Cleared so the next onResume calls Connected() again.
        conectado=false;
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences prefs = getSharedPreferences("SpiderEsp", MODE_PRIVATE);
        // Loads stored records only before the sync has started, so values already merged from
        // leaderboards are not overwritten.
        if (initcpu==0) cargarecords(prefs,"",true);
    }

    // ---------------------------------------------

    static int leido = -1;

    protected boolean isSignedIn() {
        // Any last signed-in account counts, whatever its scopes.
        return (GoogleSignIn.getLastSignedInAccount(this) != null);
    }

    protected void Depuracion2(String cad, boolean show) {
        Log.d("Selbeno", cad);
    }

    // Loads the current player's score on the 4-suit lost games leaderboard
    private void iPP4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_4palos_ER), 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> score) {
                        if (score != null)
                            processResultPP4(null, score, false, true);
                        else {
                            reintentos++;
                            if ((isSignedIn()) && (reintentos < maxreint)) iPP4();
                            else tim();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if ((isSignedIn()) && (reintentos < maxreint)) iPP4();
                        else tim();
                    }
                });
    }

    private void processResultPG4(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataSnapshot,
                                  AnnotatedData<LeaderboardScore> PDataSnapshot, boolean datos, boolean actual) {
        try {
            // Acts only while step 7 is current, so a late reply for another step is ignored.
            if (initcpu == 7) {
                // No data on a list load: retry the same step with the same kind of load.
                if ((dataSnapshot == null) && (datos)) {
                    if (actual) {
                        reintentos++;
                        if ((isSignedIn()) && (reintentos < maxreint))
                            iPG4();
                        else tim();
                    } else {
                        reintentos++;
                        if ((isSignedIn()) && (reintentos < maxreint))
                            lPG4();
                        else tim();
                    }
                } else {
                    int antpude1 = pargan4;
                    // Once a value has been read, start again from the pending local count, so the
                    // pending count is not added twice.
                    if (leido != -1) pargan4 = ppargan4;
                    if (datos) {
                        if (dataSnapshot.get().getScores().getCount() > 0) {
                            String currentPlayerId = dataSnapshot.get().getScores().get(0).getScoreHolder().getPlayerId();
                            // The centered list's first entry is not this player, so undo the
                            // change and load this player's own score instead.
                            if (!currentPlayerId.equals(cplayer)) {
                                pargan4 = antpude1;
                                if (isSignedIn()) iPG4();
                                return;
                            }
                            // Leaderboard total = pending local games + stored score, e.g. 2
                            // pending + 40 stored gives 42.
                            pargan4 = (int) (ppargan4 + dataSnapshot.get().getScores().get(0).getRawScore());
                            if (leido == -1) leido = initcpu;
                        }
                    } else if (actual) {
                        if (PDataSnapshot.get() != null)
                            pargan4 = (int) (ppargan4 + PDataSnapshot.get().getRawScore());
                        if (leido == -1) leido = initcpu;
                    }

                    // Submits only with local games played, and only after a read or when nothing
                    // was added to the pending count.
                    if ((pparcpu4 > 0) && (leido != (int) -1 || (pargan4 == ppargan4))) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_4palos_ER), pargan4);
                            if (ppargan4 > 0) {
                                // Pending count goes to 0 and is saved once it is part of the
                                // submitted total, so it is not counted again.
                                ppargan4 = 0;
                                guardrecords(false);
                            }
                        }
                    }
                    // Moves on to step 8; the chain continues only while signed in.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPP4();
                }
            }
            if (datos) dataSnapshot.get().release();
        } catch (SecurityException e) {
            // A SecurityException here means the games session was lost, so the buttons go to the
            // disconnected state.
            desconectabotones();
        }
    }


    // Loads the 1-suit best score leaderboard centered on the current player
    private void lMejPto() {

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_puntuacion_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataSnapshot) {
                                processResultMejPto(dataSnapshot, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // "no_friends" error: retry once with collection 0; this path does not
                        // count as an attempt.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            collection = 0;
                            if (isSignedIn())
                                lMejPto();
                        } else {
                            reintentos++;
                            // "nodata" on the last attempt: if mejpto1 still holds the default -1,
                            // process the step as if no score exists.
                            if ((e.getMessage().startsWith(Integer.toString(26504))) && (reintentos == maxreint)) {
                                Depuracion2("nodata:" + initcpu, false);
                                if ((isSignedIn()) &&
                                        (recordutilsER.mejpto1 == defrec2))
                                    processResultMejPto(null, null, false, false);
                            } else {
                                if ((isSignedIn()) && (reintentos < maxreint)) lMejPto();
                                else tim();
                            }
                        }
                    }
                });
    }

    private void iMejPto() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_puntuacion_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> score) {
                        if (score != null)
                            processResultMejPto(null, score, false, true);
                        else {
                            reintentos++;
                            if ((isSignedIn()) && (reintentos < maxreint)) iMejPto();
                            else tim();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if ((isSignedIn()) && (reintentos < maxreint)) iMejPto();
                        else tim();
                    }
                });
    }


    private void processResultPP4(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataSnapshot,
                                  AnnotatedData<LeaderboardScore> PDataSnapshot, boolean datos, boolean actual) {
        try {
            // Acts only while step 8 is current; the same merge rules as step 7 apply to the
            // lost-games count.
            if (initcpu == 8) {
                if ((dataSnapshot == null) && (datos)) {
                    if (actual) {
                        reintentos++;
                        if ((isSignedIn()) && (reintentos < maxreint))
                            iPP4();
                        else tim();
                    } else {
                        reintentos++;
                        if ((isSignedIn()) && (reintentos < maxreint))
                            lPP4();
                        else tim();
                    }
                } else {
                    int antpure = parper4;
                    if (leido != -1) parper4 = pparper4;
                    if (datos) {
                        if (dataSnapshot.get().getScores().getCount() > 0) {
                            String currentPlayerId = dataSnapshot.get().getScores().get(0).getScoreHolder().getPlayerId();
                            if (!currentPlayerId.equals(cplayer)) {
                                parper4 = antpure;
                                if (isSignedIn()) iPP4();
                                return;
                            }
                            parper4 = (int) (pparper4 + dataSnapshot.get().getScores().get(0).getRawScore());
                            if (leido == -1) leido = initcpu;
                        }
                    } else if (actual) {
                        if (PDataSnapshot.get() != null)
                            parper4 = (int) (pparper4 + PDataSnapshot.get().getRawScore());
                        if (leido == -1) leido = initcpu;
                    }

                    if ((pparcpu4 > 0) && (leido != -1 || parper4 == pparper4))
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_4palos_ER), parper4);
                            if (pparper4 > 0) {
                                pparper4 = 0;
                                guardrecords(false);
                            }
                        }
                    initcpu++;
                    actualizacpu();
                    // Step 8 leads to the 1-suit best score step.
                    if (isSignedIn())
                        lMejPto();
                }
            }
            if (datos) dataSnapshot.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }


    /**
     * Runs the list load (centered scores) for the current step; an initcpu outside 0–23 does
     * nothing.
     */
    private void recactl() {
        if (isSignedIn())
            if (initcpu == 0) lPJ();
            else if (initcpu == 1) lPG();
            else if (initcpu == 2) lPP();
            else if (initcpu == 3) lPJ2();
            else if (initcpu == 4) lPG2();
            else if (initcpu == 5) lPP2();
            else if (initcpu == 6) lPJ4();
            else if (initcpu == 7) lPG4();
            else if (initcpu == 8) lPP4();
            else if (initcpu == 9) lMejPto();
            else if (initcpu == 10) lMejTmp();
            else if (initcpu == 11) lPerTmp();
            else if (initcpu == 12) lMejMov();
            else if (initcpu == 13) lPerMov();
            else if (initcpu == 14) lMejPto2();
            else if (initcpu == 15) lMejTmp2();
            else if (initcpu == 16) lPerTmp2();
            else if (initcpu == 17) lMejMov2();
            else if (initcpu == 18) lPerMov2();
            else if (initcpu == 19) lMejPto4();
            else if (initcpu == 20) lMejTmp4();
            else if (initcpu == 21) lPerTmp4();
            else if (initcpu == 22) lMejMov4();
            else if (initcpu == 23) lPerMov4();
    }

    /**
     * Runs the current player score load for the current step; used by the timed retry.
     */
    private void recact() {
        if (isSignedIn())
            if (initcpu == 0) iPJ();
            else if (initcpu == 1) iPG();
            else if (initcpu == 2) iPP();
            else if (initcpu == 3) iPJ2();
            else if (initcpu == 4) iPG2();
            else if (initcpu == 5) iPP2();
            else if (initcpu == 6) iPJ4();
            else if (initcpu == 7) iPG4();
            else if (initcpu == 8) iPP4();
            else if (initcpu == 9) iMejPto();
            else if (initcpu == 10) iMejTmp();
            else if (initcpu == 11) iPerTmp();
            else if (initcpu == 12) iMejMov();
            else if (initcpu == 13) iPerMov();
            else if (initcpu == 14) iMejPto2();
            else if (initcpu == 15) iMejTmp2();
            else if (initcpu == 16) iPerTmp2();
            else if (initcpu == 17) iMejMov2();
            else if (initcpu == 18) iPerMov2();
            else if (initcpu == 19) iMejPto4();
            else if (initcpu == 20) iMejTmp4();
            else if (initcpu == 21) iPerTmp4();
            else if (initcpu == 22) iMejMov4();
            else if (initcpu == 23) iPerMov4();
    }
    /**
     * Value of initcpu + initonl when the last retry was scheduled, used to detect a stalled sync.
     */
    int antinit = -1;

    // Schedules a retry; waits longer when no progress was made since the last attempt
    private void tim() {
        // Only one retry is pending at a time; further calls just log.
        if (timer3 == null) {
            // No step advanced since the last retry, so back off: e.g. antinit 7 and sum still 7
            // gives 61000 ms, otherwise 10000 ms.
            if (((initcpu + initonl) == antinit))
                delay = 61000;
            else
                delay = 10000;
            antinit = (initcpu + initonl);
            Depuracion2("itim:" + initcpu + " " + initonl + " " + antinit+" "+delay, false);
            timer3 = new Timer();
            myTimerTask3 = new MyTimerTask3();
            // Scheduled with a period, but the task cancels the timer after its first run, so it
            // fires once.
            timer3.schedule(myTimerTask3, delay, delay);
        } else Depuracion2("timer3_nonull", false);
    }

    class MyTimerTask3 extends TimerTask {
        @Override
        public void run() {
            // timer3 is null once onPause has cancelled it; this check keeps a run that was
            // already due from retrying after the pause.
            if (timer3 != null) {
                reintentos = 0;
                recact();
                timer3.cancel();
                timer3 = null;
            }
        }
    }
}
