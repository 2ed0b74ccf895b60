package com.selbeno.spideresp;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import java.util.Timer;
import java.util.TimerTask;

public class recordutilsER extends recordutils {

    /**
     * Static, so one pending timer is shared by all instances.
     */
    static Timer timer3;


    class MyTimerTask3 extends TimerTask {
        @Override
        public void run() {
            // The null check makes a run that fires after timer3 was cleared do nothing.
            // reintentos is reset before recact, so retries start again from 0.
            if (timer3 != null) {
                reintentos = 0;
                recact();
                timer3.cancel();
                timer3 = null;
            }
        }
    }

    MyTimerTask3 myTimerTask3;

    /**
     * Starts at 3 and stays 0 once lPJ has seen the 26703 failure.
     */
    static int collection = 3;

    /**
     * initcpu reaching this value gates the remote save in guardrecords and the player load in
     * Connected.
     */
    static int numrec = 24;
    static int minrec1 = 3;
    static int minrec2 = 6;
    static int minrec3 = 9;
    public static int maxreint = 3;

    static int initcpu = 0;
    static int initonl = 0;
    static int leido = -1;

    int reintentos;

    static String cplayer = "";
    static String cplayer2 = "";
    static String cplayern = "";

    static int npar1;
    static int pargan1;
    static int parper1;
    static int npar2;
    static int pargan2;
    static int parper2;
    static int npar4;
    static int pargan4;
    static int parper4;
    static int mejpto1;
    static int mejtmp1;
    static int mejtmp2;
    static int mejtmp4;
    static int mejpto2;
    static int mejpto4;
    static int mejmov1;
    static int mejmov2;
    static int mejmov4;
    static int pertmp1;
    static int pertmp2;
    static int pertmp4;

    static int permov1;
    static int permov2;
    static int permov4;

    static int pnpar1;
    static int ppargan1;
    static int pparper1;
    static int pnpar2;
    static int ppargan2;
    static int pparper2;
    static int pnpar4;
    static int ppargan4;
    static int pparper4;
    static int pmejpto1;
    static int pmejtmp1;
    static int pmejtmp2;
    static int pmejtmp4;
    static int pmejpto2;
    static int pmejpto4;
    static int pmejmov1;
    static int pmejmov2;
    static int pmejmov4;
    static int ppertmp1;
    static int ppertmp2;
    static int ppertmp4;
    static int ppermov1;
    static int ppermov2;
    static int ppermov4;

    /**
     * Stays at 0 until cargarecords reloads the P and S sets.
     */
    static int spnpar1 = 0;
    static int sppargan1 = 0;
    static int spparper1 = 0;
    static int spnpar2 = 0;
    static int sppargan2 = 0;
    static int spparper2 = 0;
    static int spnpar4 = 0;
    static int sppargan4 = 0;
    static int spparper4 = 0;
    static int spmejpto1 = 0;
    static int spmejtmp1 = 0;
    static int spmejtmp2 = 0;
    static int spmejtmp4 = 0;
    static int spmejpto2 = 0;
    static int spmejpto4 = 0;
    static int spmejmov1 = 0;
    static int spmejmov2 = 0;
    static int spmejmov4 = 0;
    static int sppertmp1 = 0;
    static int sppertmp2 = 0;
    static int sppertmp4 = 0;
    static int sppermov1 = 0;
    static int sppermov2 = 0;
    static int sppermov4 = 0;

    /**
     * Totals filled in Connected from the P set when initcpu is 0.
     */
    static long pparcpu1 = 0;
    static long pparcpu2 = 0;
    static long pparcpu4 = 0;

    static int anpar1;
    static int anpar2;
    static int anpar4;

    private GoogleSignInClient mGoogleSignInClient;
    GoogleSignInOptions signInOptions;

    /**
     * defrec is the default for missing count keys, and defrec2 for missing best/worst keys.
     */
    int defrec = 0;
    int defrec2 = -1;


    boolean conectado = false;
    boolean sqldat = false;

    int delay = 10000;

    int antinit = -1;


    /**
     * Always saves the device-wide copy, and saves a per-player copy when a player id is known.
     * The remote save runs only when upd is set, initcpu has reached numrec and the player is
     * still signed in. sqldat picks actSQL over guardSQL.
     */
    public void guardrecords(boolean upd) {

        cguardrecords("");//guardamos actual
        if (!cplayer.equals("")) {//guardamos actual dependiendo de jugador
            cguardrecords(cplayer);
            if (initcpu == numrec) {
                if (upd) {
                    if (isSignedIn()) {

                        if (sqldat) {
                            new actSQL().execute(cplayer);
                        } else {
                            new guardSQL().execute(cplayer);
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty prefix writes the device-wide set, and a player id writes that player's set. Key
     * names must match those read in cargarecords exactly. commit writes synchronously before
     * returning.
     */
    public void cguardrecords(String pl) {
        SharedPreferences settings = getSharedPreferences("SpiderEsp", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(pl + "Records_Npartidas1", npar1);
        editor.putInt(pl + "Records_Pganadas1", pargan1);
        editor.putInt(pl + "Records_Pperdidas1", parper1);
        editor.putInt(pl + "Records_mejpto1", mejpto1);
        editor.putInt(pl + "Records_mejtmp1", mejtmp1);
        editor.putInt(pl + "Records_mejmov1", mejmov1);
        editor.putInt(pl + "Records_pertmp1", pertmp1);
        editor.putInt(pl + "Records_permov1", permov1);

        editor.putInt(pl + "RecordsP_Npartidas1", pnpar1);
        editor.putInt(pl + "RecordsP_Pganadas1", ppargan1);
        editor.putInt(pl + "RecordsP_Pperdidas1", pparper1);
        editor.putInt(pl + "RecordsP_mejpto1", pmejpto1);
        editor.putInt(pl + "RecordsP_mejtmp1", pmejtmp1);
        editor.putInt(pl + "RecordsP_mejmov1", pmejmov1);
        editor.putInt(pl + "RecordsP_pertmp1", ppertmp1);
        editor.putInt(pl + "RecordsP_permov1", ppermov1);

        editor.putInt(pl + "Records_Npartidas2", npar2);
        editor.putInt(pl + "Records_Pganadas2", pargan2);
        editor.putInt(pl + "Records_Pperdidas2", parper2);
        editor.putInt(pl + "Records_mejpto2", mejpto2);
        editor.putInt(pl + "Records_mejtmp2", mejtmp2);
        editor.putInt(pl + "Records_mejmov2", mejmov2);
        editor.putInt(pl + "Records_pertmp2", pertmp2);
        editor.putInt(pl + "Records_permov2", permov2);

        editor.putInt(pl + "RecordsP_Npartidas2", pnpar2);
        editor.putInt(pl + "RecordsP_Pganadas2", ppargan2);
        editor.putInt(pl + "RecordsP_Pperdidas2", pparper2);
        editor.putInt(pl + "RecordsP_mejpto2", pmejpto2);
        editor.putInt(pl + "RecordsP_mejtmp2", pmejtmp2);
        editor.putInt(pl + "RecordsP_mejmov2", pmejmov2);
        editor.putInt(pl + "RecordsP_pertmp2", ppertmp2);
        editor.putInt(pl + "RecordsP_permov2", ppermov2);

        editor.putInt(pl + "Records_Npartidas4", npar4);
        editor.putInt(pl + "Records_Pganadas4", pargan4);
        editor.putInt(pl + "Records_Pperdidas4", parper4);
        editor.putInt(pl + "Records_mejpto4", mejpto4);
        editor.putInt(pl + "Records_mejtmp4", mejtmp4);
        editor.putInt(pl + "Records_mejmov4", mejmov4);
        editor.putInt(pl + "Records_pertmp4", pertmp4);
        editor.putInt(pl + "Records_permov4", permov4);

        editor.putInt(pl + "RecordsP_Npartidas4", pnpar4);
        editor.putInt(pl + "RecordsP_Pganadas4", ppargan4);
        editor.putInt(pl + "RecordsP_Pperdidas4", pparper4);
        editor.putInt(pl + "RecordsP_mejpto4", pmejpto4);
        editor.putInt(pl + "RecordsP_mejtmp4", pmejtmp4);
        editor.putInt(pl + "RecordsP_mejmov4", pmejmov4);
        editor.putInt(pl + "RecordsP_pertmp4", ppertmp4);
        editor.putInt(pl + "RecordsP_permov4", ppermov4);

        editor.putInt(pl + "RecordsS_Npartidas1", spnpar1);
        editor.putInt(pl + "RecordsS_Pganadas1", sppargan1);
        editor.putInt(pl + "RecordsS_Pperdidas1", spparper1);
        editor.putInt(pl + "RecordsS_mejpto1", spmejpto1);
        editor.putInt(pl + "RecordsS_mejtmp1", spmejtmp1);
        editor.putInt(pl + "RecordsS_mejmov1", spmejmov1);
        editor.putInt(pl + "RecordsS_pertmp1", sppertmp1);
        editor.putInt(pl + "RecordsS_permov1", sppermov1);

        editor.putInt(pl + "RecordsS_Npartidas2", spnpar2);
        editor.putInt(pl + "RecordsS_Pganadas2", sppargan2);
        editor.putInt(pl + "RecordsS_Pperdidas2", spparper2);
        editor.putInt(pl + "RecordsS_mejpto2", spmejpto2);
        editor.putInt(pl + "RecordsS_mejtmp2", spmejtmp2);
        editor.putInt(pl + "RecordsS_mejmov2", spmejmov2);
        editor.putInt(pl + "RecordsS_pertmp2", sppertmp2);
        editor.putInt(pl + "RecordsS_permov2", sppermov2);

        editor.putInt(pl + "RecordsS_Npartidas4", spnpar4);
        editor.putInt(pl + "RecordsS_Pganadas4", sppargan4);
        editor.putInt(pl + "RecordsS_Pperdidas4", spparper4);
        editor.putInt(pl + "RecordsS_mejpto4", spmejpto4);
        editor.putInt(pl + "RecordsS_mejtmp4", spmejtmp4);
        editor.putInt(pl + "RecordsS_mejmov4", spmejmov4);
        editor.putInt(pl + "RecordsS_pertmp4", sppertmp4);
        editor.putInt(pl + "RecordsS_permov4", sppermov4);

        editor.commit();
    }

    /**
     * Counts default to defrec (0) and best/worst values to defrec2 (-1), so -1 marks a value with
     * no record yet.
     */
    public void cargarecords(SharedPreferences settings, String pll, boolean upd) {
        npar1 = settings.getInt(pll + "Records_Npartidas1", defrec);
        pargan1 = settings.getInt(pll + "Records_Pganadas1", defrec);
        parper1 = settings.getInt(pll + "Records_Pperdidas1", defrec);
        mejpto1 = settings.getInt(pll + "Records_mejpto1", defrec2);
        mejtmp1 = settings.getInt(pll + "Records_mejtmp1", defrec2);
        mejmov1 = settings.getInt(pll + "Records_mejmov1", defrec2);
        pertmp1 = settings.getInt(pll + "Records_pertmp1", defrec2);
        permov1 = settings.getInt(pll + "Records_permov1", defrec2);

        npar2 = settings.getInt(pll + "Records_Npartidas2", defrec);
        pargan2 = settings.getInt(pll + "Records_Pganadas2", defrec);
        parper2 = settings.getInt(pll + "Records_Pperdidas2", defrec);
        mejpto2 = settings.getInt(pll + "Records_mejpto2", defrec2);
        mejtmp2 = settings.getInt(pll + "Records_mejtmp2", defrec2);
        mejmov2 = settings.getInt(pll + "Records_mejmov2", defrec2);
        pertmp2 = settings.getInt(pll + "Records_pertmp2", defrec2);
        permov2 = settings.getInt(pll + "Records_permov2", defrec2);

        npar4 = settings.getInt(pll + "Records_Npartidas4", defrec);
        pargan4 = settings.getInt(pll + "Records_Pganadas4", defrec);
        parper4 = settings.getInt(pll + "Records_Pperdidas4", defrec);
        mejpto4 = settings.getInt(pll + "Records_mejpto4", defrec2);
        mejtmp4 = settings.getInt(pll + "Records_mejtmp4", defrec2);
        mejmov4 = settings.getInt(pll + "Records_mejmov4", defrec2);
        pertmp4 = settings.getInt(pll + "Records_pertmp4", defrec2);
        permov4 = settings.getInt(pll + "Records_permov4", defrec2);

        String pap = settings.getString("cplayer", "");

        // The P and S sets are reloaded only for the device-wide load (empty prefix), or when a
        // different player was stored before. Loading the same player again, or a first player
        // while none was stored, keeps the P and S values already in memory. Missing P keys fall
        // back to the Records_ values read just above, so those reads must come first.
        if (pll.equals("") || (!pll.equals(pap) && !pap.equals(""))) {  //sin jugador o con cambio de jugador
            pnpar1 = settings.getInt(pll + "RecordsP_Npartidas1", npar1);
            ppargan1 = settings.getInt(pll + "RecordsP_Pganadas1", pargan1);
            pparper1 = settings.getInt(pll + "RecordsP_Pperdidas1", parper1);
            pmejpto1 = settings.getInt(pll + "RecordsP_mejpto1", mejpto1);
            pmejtmp1 = settings.getInt(pll + "RecordsP_mejtmp1", mejtmp1);
            pmejmov1 = settings.getInt(pll +  "RecordsP_mejmov1", mejmov1);
            ppertmp1 = settings.getInt(pll + "RecordsP_pertmp1", pertmp1);
            ppermov1 = settings.getInt(pll + "RecordsP_permov1", permov1);

            pnpar2 = settings.getInt(pll + "RecordsP_Npartidas2", npar2);
            ppargan2 = settings.getInt(pll + "RecordsP_Pganadas2", pargan2);
            pparper2 = settings.getInt(pll + "RecordsP_Pperdidas2", parper2);
            pmejpto2 = settings.getInt(pll + "RecordsP_mejpto2", mejpto2);
            pmejtmp2 = settings.getInt(pll + "RecordsP_mejtmp2", mejtmp2);
            pmejmov2 = settings.getInt(pll + "RecordsP_mejmov2", mejmov2);
            ppertmp2 = settings.getInt(pll + "RecordsP_pertmp2", pertmp2);
            ppermov2 = settings.getInt(pll + "RecordsP_permov2", permov2);

            pnpar4 = settings.getInt(pll + "RecordsP_Npartidas4", npar4);
            ppargan4 = settings.getInt(pll + "RecordsP_Pganadas4", pargan4);
            pparper4 = settings.getInt(pll + "RecordsP_Pperdidas4", parper4);
            pmejpto4 = settings.getInt(pll + "RecordsP_mejpto4", mejpto4);
            pmejtmp4 = settings.getInt(pll + "RecordsP_mejtmp4", mejtmp4);
            pmejmov4 = settings.getInt(pll + "RecordsP_mejmov4", mejmov4);
            ppertmp4 = settings.getInt(pll + "RecordsP_pertmp4", pertmp4);
            ppermov4 = settings.getInt(pll + "RecordsP_permov4", permov4);

            spnpar1 = settings.getInt(pll + "RecordsS_Npartidas1", defrec);
            sppargan1 = settings.getInt(pll + "RecordsS_Pganadas1", defrec);
            spparper1 = settings.getInt(pll + "RecordsS_Pperdidas1", defrec);
            spmejpto1 = settings.getInt(pll + "RecordsS_mejpto1", defrec2);
            spmejtmp1 = settings.getInt(pll + "RecordsS_mejtmp1", defrec2);
            spmejmov1 = settings.getInt(pll + "RecordsS_mejmov1", defrec2);
            sppertmp1 = settings.getInt(pll + "RecordsS_pertmp1", defrec2);
            sppermov1 = settings.getInt(pll + "RecordsS_permov1", defrec2);

            spnpar2 = settings.getInt(pll + "RecordsS_Npartidas2", defrec);
            sppargan2 = settings.getInt(pll + "RecordsS_Pganadas2", defrec);
            spparper2 = settings.getInt(pll + "RecordsS_Pperdidas2", defrec);
            spmejpto2 = settings.getInt(pll + "RecordsS_mejpto2", defrec2);
            spmejtmp2 = settings.getInt(pll + "RecordsS_mejtmp2", defrec2);
            spmejmov2 = settings.getInt(pll + "RecordsS_mejmov2", defrec2);
            sppertmp2 = settings.getInt(pll + "RecordsS_pertmp2", defrec2);
            sppermov2 = settings.getInt(pll + "RecordsS_permov2", defrec2);

            spnpar4 = settings.getInt(pll + "RecordsS_Npartidas4", defrec);
            sppargan4 = settings.getInt(pll + "RecordsS_Pganadas4", defrec);
            spparper4 = settings.getInt(pll + "RecordsS_Pperdidas4", defrec);
            spmejpto4 = settings.getInt(pll + "RecordsS_mejpto4", defrec2);
            spmejtmp4 = settings.getInt(pll + "RecordsS_mejtmp4", defrec2);
            spmejmov4 = settings.getInt(pll + "RecordsS_mejmov4", defrec2);
            sppertmp4 = settings.getInt(pll + "RecordsS_pertmp4", defrec2);
            sppermov4 = settings.getInt(pll + "RecordsS_permov4", defrec2);
        }
        // Any non-empty prefix that differs from the stored player counts as a change, including
        // when none was stored. actualizacpu runs only while initcpu has not reached numrec and
        // upd is set.
        if (!pll.equals("") && !pll.equals(pap)) { //cambio de jugador
            if (initcpu != numrec && upd)  actualizacpu();
        }
    }

    public void Connected() {

        final SharedPreferences settings = getSharedPreferences("SpiderEsp", MODE_PRIVATE);

        // Device-wide records are loaded only while initcpu is 0. Later reconnects keep the values
        // in memory.
        if (initcpu == 0) cargarecords(settings, "",true);

        conectado = true;

        GamesClient gamesClient = Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this));
        gamesClient.setViewForPopups(findViewById(android.R.id.content));
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // Cleared before the asynchronous player lookup. Until it succeeds, guardrecords writes
        // only the device-wide set.
        cplayer = "";
        cplayer2 = "";
        cplayern = "";
        sqldat = false;

        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // signInOptions must be set before this runs. Without the granted scopes no player is
        // loaded and cplayer stays empty.
        if (GoogleSignIn.hasPermissions(signedInAccount, signInOptions.getScopeArray())) {
            PlayersClient pc = Games.getPlayersClient(this, signedInAccount);
            pc = Games.getPlayersClient(this, signedInAccount);
            pc.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player player) {
                    cplayer = player.getPlayerId();
                    cplayern = player.getDisplayName();
                    // Player records are loaded only while initcpu is 0 or equals numrec. At other
                    // times the callback only stores the id and name.
                    if (initcpu == 0 || initcpu == numrec) {
                         // cargarecords runs before "cplayer" is rewritten below, so inside it the
                         // stored value is still the previous player. That comparison decides
                         // whether the P and S sets are reloaded and whether actualizacpu runs.
                         // Writing the id first would make every load look like the same player.
                         cargarecords(settings, cplayer,true);
                         SharedPreferences.Editor editor = settings.edit();
                         editor.putString("cplayer", cplayer);
                         editor.commit();
                         new getSQL(recordutilsER.this).execute(cplayer);
                    }

                }
            });
        }


        // This block does not wait for the player request above, so the totals come from the P
        // values loaded at this point. Example: pnpar1 5, ppargan1 3, pparper1 2 gives pparcpu1
        // 10; with pnpar1 0 it gives 5.
        if (initcpu == 0) {

                initcpu = 0;
                initonl = 0;
                leido = -1;
                if (pnpar1 > 0) pparcpu1 = pnpar1 + ppargan1 + pparper1; else pparcpu1 = ppargan1 + pparper1;
                if (pnpar2 > 0) pparcpu2 = pnpar2 + ppargan2 + pparper2; else pparcpu2 = ppargan2 + pparper2;
                if (pnpar4 > 0) pparcpu4 = pnpar4 + ppargan4 + pparper4; else pparcpu4 = ppargan4 + pparper4;
                reintentos = 0;

        } else {
            // Later connections skip the reset and go straight to recactl.
            recactl();
        }
    }

    private void lPJ() {
        // Time span 2, the current collection, one result, and a forced reload instead of cached
        // data.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_jugadas_1palo_ER),
                        2,
                        collection,
                        1,
                        true).
                addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData) {

                        processResultPJ(scoreData, null,true,false);

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // A failure whose message starts with 26703 (logged as no_friends)
                        // switches to collection 0 and retries at once without counting a retry.
                        // collection is static, so later calls keep 0.
                        if (exception.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            collection = 0;
                            if (isSignedIn()) lPJ();
                        } else {
                            // reintentos is shared with iPJ and is reset to 0 only in Connected
                            // and the timer task. With maxreint 3 and a start at 0, failures 1 and
                            // 2 retry and failure 3 ends in tim(), so three attempts in all.
                            reintentos++;
                            // The 26504 case (logged as nodata) acts only on the failure that
                            // brings the count exactly to maxreint; earlier ones fall through to
                            // the normal retry. It reports an empty result only when npar1 is
                            // still defrec. Otherwise neither a retry nor tim() follows.
                            if (exception.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion2("nodata:" + initcpu, false);
                                if (isSignedIn() && npar1 == defrec) processResultPJ(null, null, false,false);
                            } else {
                                if (isSignedIn() && reintentos<maxreint) {
                                    lPJ();
                                } else {
                                    tim();
                                }
                            }
                        }
                    }
                });
    }

    private void iPJ() {
        // Reads only the signed-in player's own score, with span 2 and collection 0. A null result
        // is handled like a failure and uses the same retry count as lPJ.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_1palo_ER), 2, 0).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                if (leaderboardScoreAnnotatedData != null) {
                    processResultPJ(null, leaderboardScoreAnnotatedData,false,true);
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos<maxreint) {
                        iPJ();
                    } else {
                        tim();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                reintentos++;
                if (isSignedIn() && reintentos<maxreint) {
                    iPJ();
                } else {
                    tim();
                }

            }
        });
    }
}
