/*
 * Keeps the player's statistics for three game variants (suffixes 1, 2 and 4) in SharedPreferences
 * and reconciles them with Google Play Games leaderboards, achievements and a remote HTTP service.
 * After sign-in, Connected fetches the player id, loads that player's stored values and starts
 * getSQL. If the server returns a row, its totals are adopted and the leaderboard pass is skipped;
 * otherwise a 24-step chain of leaderboard reads runs, driven by the shared static step counter
 * initcpu. Each step's result handler merges the remote value with the pending local one, submits
 * pending values, saves through guardrecords and starts the next load, while failed loads retry up
 * to maxreint times before tim() arms a timer that resumes the current step through recact. Once
 * the chain reaches numrec, guardrecords posts the totals to the server through guardSQL or
 * actSQL.
 */
package com.selbeno.spideresp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Holds statistics for three variants with suffixes 1, 2 and 4: running totals, pending
 * leaderboard values (p prefix) and values read from SQL (sp prefix).
 *
 * Loads the records for these leaderboards one step at a time, merges them with the pending local
 * values, submits those values and unlocks achievements. Each step starts the next load on
 * success.
 *
 * Walks a fixed chain of leaderboard reads, one per value of the static counter initcpu. Each
 * result handler acts only when initcpu equals its own step, then increments it and starts the
 * next load. Steps 20 to 23 cover best time, worst time, fewest moves and most moves, and step 23
 * hands on to lMejPto4.
 *
 * All counters and best/worst values are static, so every instance and both upload tasks read and
 * reset the same shared state.
 */
public class recordutilsER extends recordutils {

    /**
     * Timer for the delayed retry armed by tim(). tim() creates a new one only while this is null,
     * and both MyTimerTask3 and onPause set it back to null, so a tim() call while a retry is
     * already pending only logs.
     */
    static Timer timer3;


    /**
     * Body of the timed retry. java.util.Timer runs it on the timer's own background thread. It
     * calls recact, which restarts the current step with the current-player (i*) loads instead of
     * the player-centred (l*) ones.
     */
    class MyTimerTask3 extends TimerTask {
        @Override
        public void run() {
            // The null check makes a run that fires after timer3 was cleared do nothing.
            // reintentos is reset before recact, so retries start again from 0.
            // timer3 is null once onPause has cancelled it; this check keeps a run that was
            // already due from retrying after the pause.
            // Read once, since onPause clears timer3 on the main thread while this runs.
            Timer t = timer3;
            if (t != null) {
                reintentos = 0;
                recact();
                // tim() schedules this task with a repeat period, so cancelling the timer after
                // the first run turns each timed retry into a single run; the next retry needs
                // another tim() call to create a fresh Timer.
                t.cancel();
                if (timer3 == t) timer3 = null;
            }
        }
    }

    /**
     * Latest task handed to timer3. tim() replaces it whenever it arms a new timer, and the rest
     * of the class does not read it.
     */
    MyTimerTask3 myTimerTask3;

    /**
     * Collection passed to every player-centered load. It is replaced by COLLECTION_PUBLIC when
     * friends' scores are unavailable.
     *
     * Static, so the switch to the public collection in the failure handlers stays in effect for
     * every later load, in every stage.
     */
    static int collection = LeaderboardVariant.COLLECTION_FRIENDS;

    //numero de records
    /**
     * initcpu reaching this value gates the remote save in guardrecords and the player load in
     * Connected.
     *
     * initcpu is compared against numrec and minrec1 to minrec3; each match triggers a different
     * step in actualizacpu.
     */
    static int numrec = 24;
    /**
     * With numrec at 24, these are the initcpu values reached just after the lost-games step of
     * each group: steps 2, 5 and 8 raise initcpu to 3, 6 and 9. At these values actualizacpu
     * rebuilds the played count and checks the win-rate achievements.
     */
    static int minrec1 = 3;
    static int minrec2 = 6;
    static int minrec3 = 9;
    //cuantos intentos de capturar record
    /**
     * Attempts allowed per sync step before falling back to the timed retry in tim().
     *
     * reintentos is raised before it is compared, so once it reaches this value the failing stage
     * calls tim() instead of loading again.
     */
    public static int maxreint = 3;

    //indica en que carga estoy
    static int initcpu = 0;
    /**
     * Only its sum with initcpu is used, in tim(), to tell whether a timed retry follows progress.
     * Connected and actualizacpu reset it to 0 together with initcpu.
     */
    static int initonl = 0;
    // ---------------------------------------------
    /**
     * actualizacpu treats -1, 0 and values above 0 as three separate states.
     *
     * Stays -1 until some stage has read a score. It is then set once, to that stage's initcpu. It
     * gates the achievements and lets a pending record be submitted.
     */
    static int leido = -1;

    /**
     * Shared retry counter for all loads in the chain, compared against maxreint. actualizacpu
     * resets it to 0 at each step, and the timer task before each timed retry.
     */
    int reintentos;

    /**
     * Play Games id of the signed-in player, filled in by Connected's player callback. While it is
     * empty, guardrecords saves only under the shared prefix, and guardSQL and actSQL return an
     * error string instead of posting.
     */
    static String cplayer = "";
    /**
     * Set by getSQL when the Usuario field of the server row differs from cplayer. actSQL then
     * posts this id as username and cplayer as username2.
     */
    static String cplayer2 = "";
    /**
     * Display name of the player, posted as playername by getSQL, guardSQL and actSQL.
     */
    static String cplayern = "";

    //partidas jugadas
    static int npar1;
    // ganadas 1
    static int pargan1;
    // partidas ganadas y perdidas
    // perdidas 1
    static int parper1;
    static int npar2;
    // ganadas 2
    static int pargan2;
    // perdidas 2
    static int parper2;
    static int npar4;
    // ganadas 4
    static int pargan4;
    // perdidas 4
    static int parper4;
    // Records del jugador que se envían al servidor: ER_INS (alta) y ER_UPD (actualización).
    static int mejpto1;
    /**
     * Best and worst values per suffix. actpendSQL and the step handlers replace mejtmp and mejmov
     * values with a lower one, and pertmp, permov and mejpto values with a higher one. defrec2
     * stands for "no value known".
     */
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

    /**
     * Pending values that are not yet on the leaderboards. The game counts (pnpar, ppargan,
     * pparper) are increments: the step handlers add them to the leaderboard totals and clear them
     * to 0 once submitted. The other fields hold a candidate record, or defrec2 when none is
     * waiting.
     */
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

    // valores sp*: se reinician tras un envío correcto al servidor.
    // partidas jugadas
    static int spnpar1 = 0;
    // partidas ganadas
    static int sppargan1 = 0;
    // partidas perdidas
    static int spparper1 = 0;
    // partidas jugadas
    static int spnpar2 = 0;
    // partidas ganadas
    static int sppargan2 = 0;
    // partidas perdidas
    static int spparper2 = 0;
    static int spnpar4 = 0;
    // partidas ganadas
    static int sppargan4 = 0;
    // partidas perdidas
    static int spparper4 = 0;
    /**
     * Best and worst values held under the RecordsS_ keys. actpendSQL merges them using the same
     * lower/higher rules as the step handlers, and a successful guardSQL or actSQL resets them to
     * defrec2.
     */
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
     * Per-suffix sum of pending game counts, worked out in Connected before the chain starts. The
     * played, won and lost steps submit their total only while this is above 0, so a suffix with
     * nothing pending is read but not resubmitted.
     */
    static long pparcpu1 = 0;
    static long pparcpu2 = 0;
    static long pparcpu4 = 0;

    /**
     * Played count read from the leaderboard at step 0, and raised to npar1 after a submit. At
     * minrec1, actualizacpu subtracts it from pargan1 + parper1 to find how many played games are
     * still pending.
     */
    static int anpar1;
    // leaderboard score
    static int anpar2;
    /**
     * anpar2 and anpar4 play the same role for steps 3 and 6, feeding the minrec2 and minrec3
     * branches of actualizacpu.
     */
    static int anpar4;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set to DEFAULT_GAMES_SIGN_IN in onCreate. Connected loads the player only when the last
     * signed-in account holds all of these scopes.
     */
    GoogleSignInOptions signInOptions;

    /**
     * defrec is the default for missing count keys, and defrec2 for missing best/worst keys.
     *
     * Reset value for the sp* game counters after a successful send.
     */
    int defrec = 0;
    /**
     * Sentinel for "no pending local record" or "no value known". It is compared against both the
     * p-prefixed pending values and the best values.
     *
     * Reset value for the sp* best/worst time, move and score fields, kept apart from the zero
     * used for counters.
     */
    int defrec2 = -1;

    /**
     * Set by Connected and cleared by onPause. onResume and signInSilently call Connected only
     * while it is false, so a single resume does not run the connection setup twice.
     */
    boolean conectado = false;
    /**
     * True once getSQL has parsed a server row. It makes guardrecords update the row (actSQL)
     * instead of inserting one (guardSQL), stops getSQL from parsing a second time, and keeps
     * actualizacpu out of its end-of-chain branch.
     */
    boolean sqldat = false;

    /**
     * Period in milliseconds that tim() chooses for the next timed retry.
     */
    int delay = 10000;

    /**
     * Value of initcpu + initonl at the previous tim() call. Starting at -1 means the first timed
     * retry counts as progress and gets the short delay.
     */
    int antinit = -1;


    /**
     * Saves all statistics locally and, when upd is true, also remotely. The remote post needs a
     * known player, a finished chain (initcpu == numrec) and a signed-in account. It updates the
     * server row when getSQL found one (sqldat) and inserts one otherwise. The step handlers pass
     * false, so they only save locally.
     */
    public void guardrecords(boolean upd) {

        // The empty prefix keeps a copy that cargarecords reads when no player id is known yet, as
        // in onStart and at the start of Connected.
        cguardrecords("");//guardamos actual
        if (!cplayer.equals("")) {//guardamos actual dependiendo de jugador
            cguardrecords(cplayer);
            // While the chain is running, initcpu is below numrec, so mid-chain saves stay local
            // even when upd is true.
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
     * Writes 72 int keys: the Records_ totals, the RecordsP_ pending values and the RecordsS_
     * values for each of the three suffixes. Every key starts with pl, so pl "" gives
     * Records_mejtmp2 and a player id "abc" gives abcRecords_mejtmp2.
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

        // cargarecords restores the RecordsP_ keys only on its no-player or player-switch path;
        // otherwise the pending values in memory win.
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

        // The RecordsS_ values stay stored until guardSQL or actSQL reports success and resets
        // them.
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

        // commit() writes synchronously and returns once the values are stored, so they are on
        // disk before guardrecords starts any upload.
        editor.commit();
    }

    /**
     * Loads the totals for prefix pll and, on the no-player or player-switch path, the pending and
     * server values as well. Count keys default to defrec and best/worst keys to defrec2. With upd
     * true, switching to a new player outside a finished chain runs actualizacpu on the values
     * just loaded.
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

        // Id that Connected stored for the previous player. Connected calls cargarecords before
        // storing the new id, so during a switch pap still names the old player.
        String pap = settings.getString("cplayer", "");

        // Examples: pll "" loads the pending set. pll "A" with pap "" does not, since nothing is
        // stored yet. pll "A" with pap "B" loads it. pll "A" with pap "A" does not, which keeps
        // the pending values already in memory.
        if (pll.equals("") || (!pll.equals(pap) && !pap.equals(""))) {  //sin jugador o con cambio de jugador
            // Each pending key defaults to the total just read, so a missing RecordsP_ key makes
            // the whole total count as pending. For example, npar1 at 12 with no
            // RecordsP_Npartidas1 gives pnpar1 12.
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

            // The server-side values default to 0 and defrec2, which actpendSQL treats as nothing
            // to merge.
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
        // The player id differs from the stored one. Outside a finished chain and with upd true,
        // actualizacpu runs on the freshly loaded values. actualizacpu itself calls this method
        // with upd false, which stops the two from calling each other in a loop.
        if (!pll.equals("") && !pll.equals(pap)) { //cambio de jugador
            if (initcpu != numrec && upd)  actualizacpu();
        }
    }

    /**
     * Sets up a signed-in session. It loads the shared values before the first step, places the
     * games popups, clears the player id and asynchronously fetches the current player. When
     * initcpu is 0 it resets the step state and the pending sums; otherwise it resumes the current
     * step through recactl.
     */
    public void Connected() {

        final SharedPreferences settings = getSharedPreferences("SpiderEsp", MODE_PRIVATE);

        // This runs only before the first step; later reconnects keep the in-memory values the
        // chain is working on.
        if (initcpu == 0) cargarecords(settings, "",true);

        conectado = true;

        // Play Games popups are anchored to this activity's content view, at the top centre.
        GamesClient gamesClient = Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this));
        gamesClient.setViewForPopups(findViewById(android.R.id.content));
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // The id is cleared so saves and uploads see no player until the callback below sets the
        // new one. Resetting sqldat lets getSQL parse a row again.
        cplayer = "";
        cplayer2 = "";
        cplayern = "";
        sqldat = false;

        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // The player is loaded only when the last account holds every games scope; otherwise
        // cplayer stays empty for this session.
        if (GoogleSignIn.hasPermissions(signedInAccount, signInOptions.getScopeArray())) {
            PlayersClient pc = Games.getPlayersClient(this, signedInAccount);
            pc.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player player) {
                    cplayer = player.getPlayerId();
                    cplayern = player.getDisplayName();
                    // The player's records are loaded and getSQL is started only before the first
                    // step or after a finished chain. A reconnect in the middle of the chain keeps
                    // the values the chain is using.
                    if (initcpu == 0 || initcpu == numrec) {
                         // pap inside cargarecords still holds the previous player's id here, so a
                         // different player takes the switch path.
                         cargarecords(settings, cplayer,true);
                         SharedPreferences.Editor editor = settings.edit();
                         // The id is stored after cargarecords so that the next call compares
                         // against this player.
                         editor.putString("cplayer", cplayer);
                         editor.commit();
                         // getSQL decides what happens next. A server row moves initcpu straight
                         // to numrec. No row, or an error, runs actualizacpu and, while initcpu is
                         // 0, starts lPJ from onPostExecute.
                         new getSQL(recordutilsER.this).execute(cplayer);
                    }

                }
            });
        }


        // This branch starts no load itself; step 0 is started by getSQL's onPostExecute or by the
        // restart in actualizacpu.
        if (initcpu == 0) {

                initcpu = 0;
                initonl = 0;
                leido = -1;
                // pparcpu uses the pending values present now, before the player callback may
                // reload them. Example: pnpar1 2, ppargan1 1 and pparper1 1 give 4; pnpar1 0,
                // ppargan1 3 and pparper1 0 give 3.
                if (pnpar1 > 0) pparcpu1 = pnpar1 + ppargan1 + pparper1; else pparcpu1 = ppargan1 + pparper1;
                if (pnpar2 > 0) pparcpu2 = pnpar2 + ppargan2 + pparper2; else pparcpu2 = ppargan2 + pparper2;
                if (pnpar4 > 0) pparcpu4 = pnpar4 + ppargan4 + pparper4; else pparcpu4 = ppargan4 + pparper4;
                // Fresh retry budget for the first load of the new pass.
                reintentos = 0;

        } else {
            // Resumes the step named by initcpu with its player-centred load. At numrec no branch
            // of recactl matches, so nothing is loaded.
            recactl();
        }
    }

    /**
     * Step 0 load: one player-centred entry from the one-suit played-games leaderboard, passed to
     * processResultPJ. The success listener is tied to this activity, so Play services drops it
     * when the activity stops; the failure listener is not tied and still runs.
     */
    private void lPJ() {
        // All-time span, the current collection, one result, and a forced reload instead of cached
        // data.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_jugadas_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true).
                addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData) {

                        // processResultPJ acts only while initcpu is still 0, so a result that
                        // arrives after the chain moved on only has its buffer released.
                        processResultPJ(scoreData, null,true,false);

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // A failure whose message starts with 26703 (logged as no_friends)
                        // switches to the public collection and retries at once without counting
                        // a retry. collection is static, so later calls keep the public one.
                        if (exception.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            collection = LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) lPJ();
                        } else {
                            // From here on, each failure spends one retry.
                            reintentos++;
                            // The 26504 case (logged as nodata) acts only on the failure that
                            // brings the count exactly to maxreint; earlier ones fall through to
                            // the normal retry. It reports an empty result only when npar1 is
                            // still defrec. Otherwise tim() follows.
                            if (exception.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion2("nodata:" + initcpu, false);
                                if (isSignedIn() && npar1 == defrec) processResultPJ(null, null, false,false);
                                else tim();
                            } else {
                                // With maxreint at 3, the first two ordinary failures reload at
                                // once and the third hands over to tim().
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

    /**
     * Step 0 fallback. processResultPJ calls it when the centred entry belongs to another player,
     * and recact calls it on a timed retry.
     */
    private void iPJ() {
        // Reads only the signed-in player's own score, all-time and public. A null result
        // is handled like a failure and uses the same retry count as lPJ.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_1palo_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                if (leaderboardScoreAnnotatedData != null) {
                    // processResultPJ counts a null playerScore.get() as a score of 0, but still
                    // marks the step as read.
                    processResultPJ(null, leaderboardScoreAnnotatedData,false,true);
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos<maxreint) {
                        iPJ();
                    } else {
                        // Signed out or out of retries: the step now waits for the timer.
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

    /**
     * Follow-up run after each step, and after loads made by cargarecords and getSQL. It acts at
     * four initcpu values. At numrec it ends or restarts the chain. At minrec1 to minrec3, and
     * only with leido at 0, it rebuilds a played count, checks a win-rate achievement, submits one
     * suffix's pending values and saves locally.
     */
    public void actualizacpu() {
        // Each call gives a fresh retry budget to whichever load follows.
        reintentos = 0;
        Depuracion2("act:" + initcpu, false);
        // The end of the chain is handled here only when no server row was found.
        if (initcpu == numrec && !sqldat) {
            Depuracion2("init10:" + leido, false);
            // The first score was read after step 0, so the earlier steps ran without a read
            // value. The chain restarts from step 0 with leido at 0, and this second pass also
            // runs the minrec bookkeeping. Example: a first read at step 9 sets leido to 9, and
            // reaching numrec then restarts.
            if (leido > 0) {
                initcpu = 0;
                initonl = 0;
                reintentos = 0;
                leido = 0;
                // A SecurityException from the games client signs the account out through
                // desconectabotones instead of propagating.
                try {
                    lPJ();
                } catch (SecurityException e) {
                    desconectabotones();
                }
            } else if (leido == 0) {
                actpend1();
                actpend3();
                actpend2();
                guardrecords(true);
            } else if (leido == -1) {
                cargarecords(getSharedPreferences("SpiderEsp", MODE_PRIVATE), cplayer, false);
            }
        } else if (initcpu == minrec1 && leido == 0) {
            // Played games are rebuilt as wins plus losses, and the part above the leaderboard
            // value becomes pending. Example: pargan1 20, parper1 25 and anpar1 43 give npar1 45
            // and pnpar1 2, which actpend1 then submits. If anpar1 exceeds the sum, pnpar1 is
            // negative and actpend1 skips the played submit.
            pnpar1 = pargan1 + parper1 - anpar1;
            npar1 = pargan1 + parper1;
            // Win-rate achievement: at least 100 games and more than half of them won, using
            // integer division. npar1 at 101 gives a bar of 50, so 51 wins unlock it.
            if (npar1 >= 100) {
                if (pargan1 > npar1 / 2)
                    if (isSignedIn()) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_1palo_ER));
                    }
            }
            actpend1();
            guardrecords(false);
        } else if (initcpu == minrec2 && leido == 0) {
            // Same rebuild for two suits. Here the bar is a quarter of the games: npar2 at 100
            // needs more than 25 wins.
            pnpar2 = pargan2 + parper2 - anpar2;
            npar2 = pargan2 + parper2;
            if (npar2 >= 100) {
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
            // For four suits the bar is a tenth: npar4 at 100 gives 10, so at least 11 wins are
            // needed.
            if (npar4 >= 100) {
                if (pargan4 > npar4 / 10) {
                    if (isSignedIn()) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_4palos_ER));
                    }
                }
            }
            if (isSignedIn()) {
                // The incremental achievement gets the wins of all three suffixes as its step
                // count. For example, 50 + 30 + 20 gives 100 steps.
                int tot200 = pargan1 + pargan2 + pargan4;
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .setStepsImmediate(getString(R.string.achievement_ganar_200_partidas_ER), tot200);
            }
            // Only the four-suit values are pushed here; the one- and two-suit values went out at
            // minrec1 and minrec2.
            actpend3();
            guardrecords(false);
        }
    }

    /**
     * Submits every pending one-suit value, without reading the leaderboards first, and clears it.
     * Game counts go up as full totals (npar1, pargan1, parper1), and only when their increment is
     * above 0. Records go up as the pending value when it is not defrec2. The callers in this
     * class save with guardrecords afterwards, so the cleared state is persisted. When signed out
     * nothing changes and the values stay pending.
     */
    protected void actpend1() {
        if (isSignedIn()) {
            if (pnpar1 > 0) {
                // This submitScore variant returns nothing the code waits on, so the pending count
                // is cleared as soon as the request is issued.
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
            // A pending record is submitted as it stands; the code does not compare it with the
            // leaderboard value here.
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
     * Two-suit counterpart of actpend1. Increments above 0 submit the totals npar2, pargan2 and
     * parper2, and records that are not defrec2 submit their pending value before it is reset.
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
     * Four-suit counterpart of actpend1, using the same rules on the suffix-4 fields and
     * leaderboards.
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
     * Folds the RecordsS_ values into the totals. Counts above 0 are added. Lower mejtmp and
     * mejmov values replace the current ones or fill an unknown one. Higher pertmp, permov and
     * mejpto values replace theirs. If anything changed, actSQL posts the merged totals. getSQL
     * calls this right after parsing the server row.
     */
    protected void actpendSQL() {
        boolean actu = false;
        // Example: npar2 at 10 from the server plus spnpar2 at 3 gives 13.
        if (spnpar2 > 0) {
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

        // For best time the lower value wins. The defrec2 check is needed because -1 would
        // otherwise beat every real time. Example: mejtmp2 400 and spmejtmp2 350 give 350.
        if (spmejtmp2 != defrec2) {
            if (spmejtmp2 < mejtmp2 || mejtmp2 == defrec2) {
                mejtmp2 = spmejtmp2;
                actu = true;
            }
        }
        // For worst values a plain greater-than is enough: defrec2 is -1, so any non-negative
        // server-side value replaces an unknown local one.
        if (sppertmp2 != defrec2) {
            if (sppertmp2 > pertmp2) {
                pertmp2 = sppertmp2;
                actu = true;
            }
        }
        // Fewest moves follows the best-time rule: lower wins, and an unknown local value is
        // filled in.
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

        // For the score the higher value wins, and the same -1 reasoning covers an unknown local
        // mejpto1.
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
        // getSQL has just read a row for this player, so the merged totals go out as an update
        // rather than an insert.
        if (actu) {
            new actSQL().execute(cplayer);
        }
    }

    /**
     * Step 1 load: the player-centred entry from the one-suit won-games leaderboard, passed to
     * processResultPG.
     */
    private void lPG() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_ganadas_1palo_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true/*forceReload*/)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        // processResultPG ignores this unless initcpu is 1.
                        processResultPG(leaderboardScoresAnnotatedData, null, true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(Exception e) {
                        // 26703: no friends collection available, retry with the public one
                        if (e.getMessage().startsWith((Integer.toString(26703)))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            // collection is static, so every later load in this process also uses
                            // the public collection. This retry does not count toward reintentos.
                            collection = LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                lPG();
                            }
                        } else {
                            // Only failures other than the 26703 case spend a retry.
                            reintentos++;
                            // 26504: no data yet for this leaderboard
                            if (e.getMessage().startsWith((Integer.toString(26504))) && reintentos == maxreint) {
                                Depuracion2("nodata:" + initcpu, false);
                                // An empty step is accepted only while pargan1 still equals
                                // defrec, meaning no wins are known locally. With local wins, the
                                // timer keeps trying instead.
                                if (isSignedIn() && pargan1 == defrec) {
                                    processResultPG(null, null, false, false);
                                } else {
                                    tim();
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
     * Step 1 fallback: the signed-in player's own won-games score in the public collection. It is
     * used when the centred entry belongs to someone else, and by timed retries.
     */
    private void iPG() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_ganadas_1palo_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            // With fromPlayer true and fromCentered false, processResultPG reads
                            // playerScore and never touches scoresData.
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


    /**
     * Step 0 handler for played games. It reads the leaderboard value into anpar1, sets npar1 to
     * anpar1 + pnpar1 and submits that total when counts are pending. It then advances initcpu,
     * runs actualizacpu and loads step 1. A null centred result is retried. Both flags false means
     * there is no remote value, so anpar1 is 0.
     */
    private void processResultPJ(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData, AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            // Results that arrive after the chain left step 0 skip straight to the buffer release
            // below.
            if (initcpu==0){
                // A centred load that succeeded with no data is retried, or handed to the timer
                // once the retries are used up.
                if (scoresData == null && fromCentered) {
                    if (fromPlayer) {
                        reintentos=reintentos+1;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPJ();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos=reintentos+1;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPJ();
                        }else{
                            tim();
                        }
                    }
                }else {
                    // Starting from 0 means an empty page, or a player with no score, adds nothing
                    // to the pending count.
                    anpar1=0;
                    if (fromCentered){
                        // With maxResults 1, the page holds at most one entry, and that entry need
                        // not belong to this player.
                        if (scoresData.get().getScores().getCount()>0){
                            // Another player's entry: ask for this player's own score instead. The
                            // page is released here because the return skips the release at the
                            // end.
                            if (!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                if (isSignedIn()) {
                                    iPJ();
                                }
                                scoresData.get().release();
                                return;
                            }
                            anpar1 = (int) (scoresData.get().getScores().get(0).getRawScore());
                            // leido records the first step that read a score; later steps leave it
                            // unchanged.
                            if (leido==-1){
                                leido=initcpu;
                            }
                        }
                    }else if(fromPlayer){
                        // A current-player result with no score leaves anpar1 at 0, but the step
                        // still counts as read.
                        if (playerScore.get() != null){anpar1 = (int) (playerScore.get().getRawScore());}
                        if (leido==-1){
                            leido=initcpu;
                        }
                    }
                    // Example: a leaderboard value of 40 and pnpar1 at 3 give npar1 43.
                    npar1 = anpar1 + pnpar1;
                    if (pparcpu1>0 && (leido!=-1 || pnpar1==npar1) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_1palo_ER), npar1);
                        // Continuing the example, 43 is submitted and anpar1 becomes 43, so
                        // minrec1 later measures new games against 43.
                        if (npar1>anpar1){
                            anpar1=npar1;
                        }
                        if (pnpar1>0){
                            pnpar1=0;
                            // Saving locally lets the cleared pending count survive a restart.
                            guardrecords(false);
                        }
                    }
                    // initcpu is advanced before actualizacpu, which acts on the new value, and
                    // before lPG, whose handler checks for step 1.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPG();
                    }
                }
            }
            // Only the player-centred result carries a buffer to release. Current-player results
            // and the no-data path pass fromCentered as false.
            if (fromCentered && scoresData != null){scoresData.get().release();}
        }catch (SecurityException ignored) {
            // A SecurityException from any games call in this step signs the account out, and no
            // further load is issued from here.
            desconectabotones();
        }
    }


    /**
     * Step 2 load: the player-centred entry from the one-suit lost-games leaderboard, handled by
     * processResultPP.
     */
    private void lPP() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_1palo_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {

                // processResultPP acts only at initcpu 2; a late result only releases its page.
                processResultPP(leaderboardScoresAnnotatedData,null,true,false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                // friends collection not available: retry with the public one
                if (e.getMessage().startsWith(Integer.toString(26703))){
                    Depuracion2("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) {
                        lPP();
                    }
                }else {
                    reintentos=reintentos+1;
                    // On the last allowed attempt with this message prefix, and only while the
                    // local value still holds the default, the step runs with no remote data so
                    // the chain continues. If the local value differs, tim() retries later.
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                        Depuracion2("nodata:"+initcpu,false);
                        // parper1 at defrec means no losses are known locally, so the step may
                        // close with no remote value.
                        if (isSignedIn() && parper1==defrec) {
                            processResultPP(null,null,false,false);
                        } else {
                            tim();
                        }
                    }else if (isSignedIn() && reintentos < maxreint) {
                        lPP();
                    }else {
                        tim();
                    }
                }
            }
        });
    }


    /**
     * Step 2 fallback: the player's own one-suit lost-games score from the public collection.
     */
    private void iPP(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_1palo_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData == null){
                            reintentos=reintentos+1;
                            if (isSignedIn() && reintentos < maxreint) {
                                iPP();
                            }else{
                                tim();
                            }
                        }else{
                            // A non-null result is passed on as a current-player score.
                            processResultPP(null,leaderboardScoreAnnotatedData,false,true);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos=reintentos+1;
                if (isSignedIn() && reintentos < maxreint) {
                    iPP();
                }else{
                    tim();
                }
            }
        });
    }


    /**
     * Step 1 handler for won games. pargan1 becomes ppargan1 plus the leaderboard value and is
     * submitted when counts are pending. Then initcpu moves to 2 and the lost-games load starts.
     */
    private void processResultPG(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData, AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            if (initcpu==1){
                int anpar;
                if (scoresData == null && fromCentered) {
                    if (fromPlayer) {
                        reintentos=reintentos+1;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPG();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos=reintentos+1;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPG();
                        }else{
                            tim();
                        }
                    }
                }else {
                    // The current value is kept so it can be restored if the centred entry turns
                    // out to be another player's.
                    anpar=pargan1;
                    // Once some step has read a score, the pending count alone is the starting
                    // point, so an empty page leaves pargan1 equal to ppargan1.
                    if (leido!=-1){pargan1 = ppargan1;}
                    if (fromCentered){
                        if (scoresData.get().getScores().getCount()>0){
                            if (scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                // Example: ppargan1 at 2 and a leaderboard value of 30 give 32.
                                pargan1 = (int) (ppargan1 + scoresData.get().getScores().get(0).getRawScore());
                                if (leido==-1){
                                    leido=initcpu;
                                }
                            }else{
                                // The value is restored before switching to iPG, so the own-score
                                // load starts from the same state.
                                pargan1=anpar;
                                if (isSignedIn()) {
                                    iPG();
                                }
                                scoresData.get().release();
                                return;
                            }
                        }
                    }else if(fromPlayer){
                        if (playerScore.get() != null){pargan1 = (int) (ppargan1 + playerScore.get().getRawScore());}
                        if (leido==-1){
                            leido=initcpu;
                        }
                    }
                    // With leido still -1 and nothing read, the submit requires pargan1 to equal
                    // the pending count, so a loaded total that differs is not sent.
                    if (pparcpu1>0 && (leido!=-1 || pargan1==ppargan1))  {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_1palo_ER), pargan1);
                            if (ppargan1>0){
                                // Pending wins are cleared and saved only after the submit has
                                // been issued.
                                ppargan1=0;
                                guardrecords(false);
                            }
                        }
                    }
                    // initcpu is advanced before lPP so that processResultPP accepts its result.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPP();
                    }
                }
            }
            if (fromCentered && scoresData != null){scoresData.get().release();}
        }catch (SecurityException ignored) {
            desconectabotones();
        }

    }


    /**
     * Step 3 load: the player-centred entry from the two-suit played-games leaderboard, handled by
     * processResultPJ2.
     */
    private void lPJ2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_jugadas_2palos_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {

                processResultPJ2(leaderboardScoresAnnotatedData,null,true,false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                // friends collection not available: retry with the public one
                if (e.getMessage().startsWith(Integer.toString(26703))){
                    Depuracion2("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) {
                        lPJ2();
                    }
                }else {
                    reintentos=reintentos+1;
                    // Logs npar2, defrec, the step and the retry count for each counted failure.
                    Depuracion2(npar2+" "+defrec+" "+initcpu+" "+reintentos,false);
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                        Depuracion2("nodata:"+initcpu,false);
                        // npar2 at defrec means no two-suit games are known locally, so the step
                        // may close without remote data.
                        if (isSignedIn() && npar2==defrec) {
                            processResultPJ2(null,null,false,false);
                        } else {
                            tim();
                        }
                    }else if (isSignedIn() && reintentos < maxreint) {
                        lPJ2();
                    }else {
                        tim();
                    }
                }
            }
        });
    }


    /**
     * Step 3 fallback: the player's own two-suit played-games score from the public collection.
     */
    private void iPJ2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_2palos_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData == null){
                            reintentos=reintentos+1;
                            if (isSignedIn() && reintentos < maxreint) {
                                iPJ2();
                            }else{
                                tim();
                            }
                        }else{
                            // The own score goes through the fromPlayer path of processResultPJ2.
                            processResultPJ2(null,leaderboardScoreAnnotatedData,false,true);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos=reintentos+1;
                if (isSignedIn() && reintentos < maxreint) {
                    iPJ2();
                }else{
                    tim();
                }
            }
        });
    }


    /**
     * Step 2 handler for lost games. parper1 becomes pparper1 plus the leaderboard value and is
     * submitted when counts are pending. initcpu then moves to 3, where actualizacpu runs the
     * minrec1 bookkeeping before lPJ2 starts.
     */
    private void processResultPP(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData, AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            if (initcpu==2){
                int anpar;
                if (scoresData == null && fromCentered) {
                    if (fromPlayer) {
                        reintentos=reintentos+1;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPP();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos=reintentos+1;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPP();
                        }else{
                            tim();
                        }
                    }
                }else {
                    // The current value is kept so it can be restored if the entry is not this
                    // player's.
                    anpar=parper1;
                    // After a read in any step, pending losses alone are the starting point for
                    // the sum.
                    if (leido!=-1){parper1 = pparper1;}
                    if (fromCentered){
                        if (scoresData.get().getScores().getCount()>0){
                            if (scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                // Example: pparper1 at 1 and a leaderboard value of 24 give 25.
                                parper1 = (int) (pparper1 + scoresData.get().getScores().get(0).getRawScore());
                                if (leido==-1){
                                    leido=initcpu;
                                }
                            }else{
                                // The value is restored before asking for the player's own score.
                                parper1=anpar;
                                if (isSignedIn()) {
                                    iPP();
                                }
                                scoresData.get().release();
                                return;
                            }
                        }

                    }else if(fromPlayer){
                        if (playerScore.get() != null){parper1 = (int) (pparper1 + playerScore.get().getRawScore());}
                        if (leido==-1){
                            leido=initcpu;
                        }
                    }
                    // Without any read, the total is sent only when it equals the pending count.
                    if (pparcpu1>0 && (leido!=-1 || parper1==pparper1))  {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_1palo_ER), parper1);
                            if (pparper1>0){
                                pparper1=0;
                                guardrecords(false);
                            }
                        }
                    }
                    // Reaching 3 here is what triggers the minrec1 branch of actualizacpu.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPJ2();
                    }
                }

            }
            if (fromCentered && scoresData != null){scoresData.get().release();}
        }catch (SecurityException ignored) {
            desconectabotones();
        }
    }


    /**
     * Step 11 load: the player-centred entry from the one-suit worst-time leaderboard, handled by
     * processResultPerTmp.
     */
    private void lPerTmp() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadPlayerCenteredScores(getString(R.string.leaderboard_peor_tiempo_1palo_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {

                // processResultPerTmp acts only at initcpu 11.
                processResultPerTmp(leaderboardScoresAnnotatedData,null,true,false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                // friends collection not available: retry with the public one
                if (e.getMessage().startsWith(Integer.toString(26703))){
                    Depuracion2("no_friends:"+initcpu,false);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;

                    if (isSignedIn()) {
                        lPerTmp();
                    }
                }else {
                    // Counted before the 26504 test, so the failure that brings the count to
                    // maxreint is the one that can close the step.
                    reintentos=reintentos+1;
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                        Depuracion2("nodata:"+initcpu,false);
                        // pertmp1 at defrec2 means no worst time is known locally.
                        if (isSignedIn() && pertmp1==defrec2) {
                            processResultPerTmp(null,null,false,false);
                        } else {
                            tim();
                        }
                    }else if (isSignedIn() && reintentos < maxreint) {
                        lPerTmp();
                    }else {
                        tim();
                    }
                }
            }
        });
    }


    /**
     * Step 11 fallback: the player's own one-suit worst time from the public collection.
     */
    private void iPerTmp() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_tiempo_1palo_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData == null){
                            reintentos=reintentos+1;
                            if (isSignedIn() && reintentos < maxreint) {
                                iPerTmp();
                            }else{
                                tim();
                            }
                        }else{
                            // Passed on as a current-player score.
                            processResultPerTmp(null,leaderboardScoreAnnotatedData,false,true);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos=reintentos+1;
                if (isSignedIn() && reintentos < maxreint) {
                    iPerTmp();
                }else{
                    tim();
                }
            }
        });
    }


    /**
     * Step 10 handler for best time. mejtmp1 takes the leaderboard value when it is lower than the
     * pending pmejtmp1, or when nothing is pending. Achievements are then checked, the pending
     * value is submitted, and the chain moves to step 11.
     */
    private void processResultMejTmp(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData, AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            if (initcpu==10){
                int anpar;
                if (scoresData == null && fromCentered) {
                    if (fromPlayer) {
                        reintentos=reintentos+1;
                        if (isSignedIn() && reintentos < maxreint) {
                            iMejTmp();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos=reintentos+1;
                        if (isSignedIn() && reintentos < maxreint) {
                            lMejTmp();
                        }else{
                            tim();
                        }
                    }
                }else {
                    // The current value is kept so it can be restored if the entry is another
                    // player's.
                    anpar=mejtmp1;
                    // Once a score has been read, the pending value is the baseline that the
                    // leaderboard value must beat.
                    if (leido!=-1){mejtmp1=pmejtmp1;}
                    if (fromCentered){
                        if (scoresData.get().getScores().getCount()>0){
                            if (scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                int actutmp=(int)scoresData.get().getScores().get(0).getRawScore();
                                // Example: pmejtmp1 at 250 and a leaderboard value of 200 give
                                // 200, while a leaderboard value of 280 keeps 250.
                                if (actutmp<pmejtmp1 || pmejtmp1==defrec2){
                                    mejtmp1=actutmp;
                                }
                                if (leido==-1){leido=initcpu;}
                            }else{
                                mejtmp1=anpar;
                                if (isSignedIn()) {
                                    iMejTmp();
                                }
                                scoresData.get().release();
                                return;
                            }
                        }
                    }else if(fromPlayer){
                        if (playerScore.get() != null){
                            int actutmp=(int)playerScore.get().getRawScore();
                            if (actutmp<pmejtmp1 || pmejtmp1==defrec2){
                                mejtmp1=actutmp;
                            }
                        }
                        if (leido==-1){leido=initcpu;}
                    }
                    // Achievements are checked only after some step has read a score.
                    if (leido!=-1) {
                        // Both time achievements test the merged value: 170 unlocks both, 250 only
                        // the 300 one. defrec2 is excluded because -1 is below both limits.
                        if (mejtmp1<=300 && mejtmp1!=defrec2) {
                            if (isSignedIn()) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_cinco_minutos_1palo_ER));
                            }
                        }
                        if (mejtmp1<=180 && mejtmp1!=defrec2) {

                            if (isSignedIn()) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos_1palo_ER));
                            }
                        }

                    }
                    // The value submitted is the pending one, not the merged one, and pmejtmp1 is
                    // reset to defrec2 only while signed in.
                    if (pmejtmp1!=defrec2  && (leido!=-1 || mejtmp1==pmejtmp1)){
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_1palo_ER), pmejtmp1);
                            pmejtmp1=defrec2;
                            guardrecords(false);
                        }
                    }
                    // Advance, let actualizacpu act on step 11, then load that step.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPerTmp();
                    }
                }
            }
            if (fromCentered && scoresData != null){scoresData.get().release();}
        }catch (SecurityException ignored) {
            desconectabotones();
        }

    }


    /**
     * Signs out when an account is signed in. The step handlers call it when a games call throws
     * SecurityException.
     */
    protected void desconectabotones() {
        if (isSignedIn()) {
            signOut();
        }
    }


    protected void signOut() {
        // Signs out through a client built with the default games options; the completion callback
        // does nothing with the result.
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {}
        });
    }


    /**
     * Step 13 load: the player-centred entry from the one-suit most-moves leaderboard, handled by
     * processResultPerMov.
     */
    private void lPerMov() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mas_movimientos_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultPerMov(leaderboardScoresAnnotatedData,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // 26703: no friends collection available, fall back to the public one
                        if (e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn())
                                lPerMov();
                        }
                        else
                        {
                            // Raised before the comparisons below, so the third failure is the one
                            // compared against maxreint.
                            reintentos++;
                            // 26504: no data, after the last retry
                            if ((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)){
                                    Depuracion2("nodata:"+initcpu,false);
                                    // The stage is finished with no server data only while no
                                    // value is known. If permov1 is already set, tim() retries
                                    // later.
                                    if (isSignedIn())
                                        if (permov1==defrec2)
                                            processResultPerMov(null,null,false,false);
                                        else tim();
                            }
                            else {
                                // Ordinary failures reload while under maxreint; after that the
                                // step waits for the timer.
                                if (isSignedIn() && reintentos<maxreint)
                                    lPerMov();
                                else
                                    tim();
                            }
                        }
                    }
                });
    }

    /**
     * Step 13 fallback: the player's own one-suit most-moves score from the public collection.
     */
    private void iPerMov() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mas_movimientos_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData!=null)
                        processResultPerMov(null,leaderboardScoreAnnotatedData,false,true);
                        else
                        {
                            // A null result counts as a failure and spends one retry.
                            reintentos++;
                            if (isSignedIn() && reintentos<maxreint)
                                iPerMov();
                            else
                                tim();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos<maxreint)
                            iPerMov();
                        else
                            tim();
                    }
                });
    }

    /**
     * Stage 12, fewest moves with one suit. Lower is better. It runs after lMejMov with a
     * player-centered page (fromCentered), or after iMejMov with the player's own score
     * (fromPlayer). With both flags false it only does the final bookkeeping: achievements, the
     * pending submit, and the step to the next stage.
     */
    private void processResultMejMov(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,AnnotatedData<LeaderboardScore> playerScore,boolean fromCentered,boolean fromPlayer) {
        try {
        // A result arriving at any other step falls through to the release at the end.
        if (initcpu == 12) {
            if ((scoresData == null)&&(fromCentered)) {
                if (fromPlayer) {
                    reintentos++;
                    if (isSignedIn() && reintentos<maxreint)
                        iMejMov();
                    else
                        tim();
                }
                else {
                    reintentos++;
                    if (isSignedIn() && reintentos<maxreint)
                        lMejMov();
                    else
                        tim();
                }
            }
            else {
                // The current value is kept so it can be restored when the entry belongs to
                // someone else.
                int mejmovant=mejmov1;
                // After a read in any step, the pending pmejmov1 is the baseline.
                if (leido!=-1)
                    mejmov1=pmejmov1;
                if (fromCentered)
                {
                    if (scoresData.get().getScores().getCount()>0) {
                        // This player is not the centred entry, so the own-score load takes over
                        // and the page is released before returning.
                        if (!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            mejmov1 = mejmovant;
                            if (isSignedIn())
                                iMejMov();
                            scoresData.get().release();
                            return;
                        }
                        int tmp=(int)scoresData.get().getScores().get(0).getRawScore();
                        // Lower is better. Example: pmejmov1 at 90 and a leaderboard value of 80
                        // give 80, while 95 keeps 90. A defrec2 pending value always yields the
                        // leaderboard value.
                        if ((tmp<pmejmov1)||(pmejmov1==defrec2))
                            mejmov1=tmp;
                        if (leido==-1)
                            leido=initcpu;
                    }
                }
                else {
                    if (fromPlayer) {
                        if (playerScore.get()!=null) {
                            int tmp=(int)playerScore.get().getRawScore();
                            if ((tmp<pmejmov1)||(pmejmov1==defrec2))
                                mejmov1=tmp;
                        }
                        if (leido==-1)
                            leido=initcpu;
                    }
                }
                // Move achievements use the merged value: 70 unlocks both, 90 only the 100 one.
                // defrec2 is excluded because -1 is below both limits.
                if (leido!=-1)
                    if ((mejmov1 <=100)&&(mejmov1!=defrec2))
                        if (isSignedIn())
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_1palo_ER));
                if (leido!=-1)
                    if ((mejmov1 <=75)&&(mejmov1!=defrec2))
                        if (isSignedIn())
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_75_movimientos_1palo_ER));
                // The pending value is submitted as it stands, then reset to defrec2 and saved,
                // but only while signed in.
                if ((pmejmov1!=defrec2)&&((leido!=-1)||(mejmov1==pmejmov1)))
                    if (isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_menos_movimientos_1palo_ER), pmejmov1);
                        pmejmov1 = defrec2;
                        guardrecords(false);
                    }
                // initcpu moves to 13, and lPerMov's handler accepts only that step.
                initcpu++;
                actualizacpu();
                if (isSignedIn())
                    lPerMov();
           }
        }
            if (fromCentered && scoresData != null)
                scoresData.get().release();
        }
        catch (SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Step 10 load: the player-centred entry from the one-suit best-time leaderboard, handled by
     * processResultMejTmp.
     */
    private void lMejTmp() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_tiempo_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                    true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultMejTmp(leaderboardScoresAnnotatedData,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // 26703: no friends collection available, fall back to the public one
                        if (e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn())
                                lMejTmp();
                        }
                        else
                        {
                            // Counted only for failures other than 26703.
                            reintentos++;
                            // 26504: no data, after the last retry
                            if ((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)){
                                    Depuracion2("nodata:"+initcpu,false);
                                    // The else belongs to the inner if, so when signed out neither
                                    // the empty step nor tim() runs, and the chain stops until the
                                    // next connection.
                                    if (isSignedIn())
                                        if (mejtmp1==defrec2)
                                            processResultMejTmp(null,null,false,false);
                                        else tim();
                            }
                            else
                                if (isSignedIn() && reintentos<maxreint)
                                    lMejTmp();
                                else
                                    tim();
                        }
                    }
                });
    }

    /**
     * Step 10 fallback: the player's own one-suit best time from the public collection.
     */
    private void iMejTmp() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_tiempo_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData!=null)
                            processResultMejTmp(null,leaderboardScoreAnnotatedData,false,true);
                        else
                        {
                            // A null result counts as a failure and spends one retry.
                            reintentos++;
                            if (isSignedIn() && reintentos<maxreint)
                                iMejTmp();
                            else
                                tim();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos<maxreint)
                            iMejTmp();
                        else
                            tim();
                    }
                });
    }

    /**
     * Step 9 handler for best score. mejpto1 takes the leaderboard value when it is higher than
     * pmejpto1, the pending score is submitted, and the chain moves to step 10. No achievement
     * depends on this value here.
     */
    private void processResultMejPto(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,AnnotatedData<LeaderboardScore> playerScore,boolean fromCentered,boolean fromPlayer) {
        try {
        // Results arriving at any other step are ignored apart from the release.
        if (initcpu == 9) {
            if ((scoresData == null)&&(fromCentered)) {
                if (fromPlayer) {
                    reintentos++;
                    if (isSignedIn() && reintentos<maxreint)
                        iMejPto();
                    else
                        tim();
                }
                else {
                    reintentos++;
                    if (isSignedIn() && reintentos<maxreint)
                        lMejPto();
                    else
                        tim();
                }
            }
            else {
                // The current value is kept so it can be restored if the entry is another
                // player's.
                int mejptoant=mejpto1;
                if (leido!=-1)
                    mejpto1=pmejpto1;
            if (fromCentered)
            {
                if (scoresData.get().getScores().getCount()>0) {
                    if (!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                    {
                        // The value is restored, and the own-score load takes over.
                        mejpto1 = mejptoant;
                        if (isSignedIn())
                            iMejPto();
                        scoresData.get().release();
                        return;
                    }
                    int tmp=(int)scoresData.get().getScores().get(0).getRawScore();
                    // Higher is better. Example: pmejpto1 at 500 and a leaderboard value of 620
                    // give 620. With pmejpto1 at defrec2 (-1), any non-negative leaderboard value
                    // is taken.
                    if (tmp>pmejpto1)
                        mejpto1=tmp;
                    if (leido==-1)
                        leido=initcpu;
                }
            }
            else {
                if (fromPlayer) {
                    if (playerScore.get()!=null) {
                        int tmp=(int)playerScore.get().getRawScore();
                        if (tmp>pmejpto1)
                            mejpto1=tmp;
                    }
                    if (leido==-1)
                        leido=initcpu;
                }
            }
                // Without a read, the pending score goes up only if mejpto1 already equals it.
                if ((pmejpto1!=defrec2)&&((leido!=-1)||(mejpto1==pmejpto1)))
                if (isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_mejor_puntuacion_1palo_ER), pmejpto1);
                    pmejpto1 = defrec2;
                    guardrecords(false);
                }
        // initcpu goes from 9 to 10; actualizacpu has no branch for 10, so only the retry counter
        // is reset.
        initcpu++;
        actualizacpu();
        if (isSignedIn())
                    lMejTmp();
            }
        }
            if (fromCentered && scoresData != null)
                scoresData.get().release();
        }
        catch (SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Step 12 load: the player-centred entry from the one-suit fewest-moves leaderboard, handled
     * by processResultMejMov.
     */
    private void lMejMov() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_menos_movimientos_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                    true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultMejMov(leaderboardScoresAnnotatedData,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // 26703: no friends collection available, fall back to the public one
                        if (e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn())
                                lMejMov();
                        }
                        else
                        {
                            // Failures other than 26703 spend one retry here.
                            reintentos++;
                            // 26504: no data, after the last retry
                            if ((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)){
                                    Depuracion2("nodata:"+initcpu,false);
                                    // When signed out, the nested if leaves this branch without
                                    // calling processResultMejMov or tim().
                                    if (isSignedIn())
                                        if (mejmov1==defrec2)
                                            processResultMejMov(null,null,false,false);
                                        else tim();
                            }
                            else
                                if (isSignedIn() && reintentos<maxreint)
                                    lMejMov();
                                else
                                    tim();
                        }
                    }
                });
    }

    /**
     * Step 12 fallback: the player's own one-suit fewest-moves score from the public collection.
     */
    private void iMejMov() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_menos_movimientos_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        // A non-null result goes to processResultMejMov as a current-player score.
                        if (leaderboardScoreAnnotatedData!=null)
                            processResultMejMov(null,leaderboardScoreAnnotatedData,false,true);
                        else
                        {
                            reintentos++;
                            if (isSignedIn() && reintentos<maxreint)
                                iMejMov();
                            else
                                tim();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos<maxreint)
                            iMejMov();
                        else
                            tim();
                    }
                });
    }

    /**
     * Step 11 handler for worst time. pertmp1 takes the leaderboard value when it is higher than
     * ppertmp1, the pending worst time is submitted, and the chain moves to step 12.
     */
    private void processResultPerTmp(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,AnnotatedData<LeaderboardScore> playerScore,boolean fromCentered,boolean fromPlayer) {
        try {
        if (initcpu == 11) {
            if ((scoresData == null)&&(fromCentered)) {
                if (fromPlayer) {
                    reintentos++;
                    if (isSignedIn() && reintentos<maxreint)
                        iPerTmp();
                    else
                        tim();
                }
                else {
                    reintentos++;
                    if (isSignedIn() && reintentos<maxreint)
                        lPerTmp();
                    else
                        tim();
                }
            }
            else {
                // The current value is kept so it can be restored if the entry is not this
                // player's.
                int ppertmpant=pertmp1;
                // After a read anywhere in the chain, the pending value is the baseline.
                if (leido!=-1)
                    pertmp1=ppertmp1;
                if (fromCentered)
                {
                    if (scoresData.get().getScores().getCount()>0) {
                        if (!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            pertmp1 = ppertmpant;
                            if (isSignedIn())
                                iPerTmp();
                            scoresData.get().release();
                            return;
                        }
                        int tmp=(int)scoresData.get().getScores().get(0).getRawScore();
                        // Example: ppertmp1 at 900 and a leaderboard value of 1200 give 1200. With
                        // ppertmp1 at defrec2 (-1), any value is taken.
                        if (tmp>ppertmp1)
                            pertmp1=tmp;
                        if (leido==-1)
                            leido=initcpu;
                    }
                }
                else {
                    if (fromPlayer) {
                        if (playerScore.get()!=null) {
                            int tmp=(int)playerScore.get().getRawScore();
                            if (tmp>ppertmp1)
                                pertmp1=tmp;
                        }
                        if (leido==-1)
                            leido=initcpu;
                    }
                }
                // The pending worst time is submitted, reset and saved while signed in.
                if ((ppertmp1!=defrec2)&&((leido!=-1)||(pertmp1==ppertmp1)))
                if (isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_peor_tiempo_1palo_ER), ppertmp1);
                    ppertmp1 = defrec2;
                    guardrecords(false);
                }
                // Advance to step 12, then load fewest moves.
                initcpu++;
                actualizacpu();
                if (isSignedIn())
                    lMejMov();
            }
        }
            if (fromCentered && scoresData != null)
                scoresData.get().release();
        }
        catch (SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Step 14 load: the player-centred entry from the two-suit best-score leaderboard, handled by
     * processResultMejPto2.
     */
    private void lMejPto2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_puntuacion_2palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                     true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultMejPto2(leaderboardScoresAnnotatedData,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // 26703: no friends collection available, fall back to the public one
                        if (e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn())
                                lMejPto2();
                        }
                        else
                        {
                            // Counted before the tests below, so the third counted failure reaches
                            // maxreint.
                            reintentos++;
                            // 26504: no data, after the last retry
                            if ((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint))
                            {
                                    Depuracion2("nodata:"+initcpu,false);
                                    // The nested if means a signed-out session neither closes the
                                    // step nor arms the timer.
                                    if (isSignedIn())
                                        if (mejpto2==defrec2)
                                            processResultMejPto2(null,null,false,false);
                                        else tim();
                            }
                            else
                                if (isSignedIn() && reintentos<maxreint)
                                    lMejPto2();
                                else
                                    tim();
                        }
                    }
                });
    }

    /**
     * Step 14 fallback: the player's own two-suit best score from the public collection.
     */
    private void iMejPto2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_puntuacion_2palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData!=null)
                            processResultMejPto2(null,leaderboardScoreAnnotatedData,false,true);
                        else
                        {
                            // A null result counts as a failed attempt.
                            reintentos++;
                            if (isSignedIn() && reintentos<maxreint)
                                iMejPto2();
                            else
                                tim();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos<maxreint)
                            iMejPto2();
                        else
                            tim();
                    }
                });
    }

    /**
     * Stage 13 handler. fromCentered marks a player-centered list in scoresData. fromPlayer marks a
     * single own score in playerScore. With both false nothing is read: the pending record is still submitted
     * and the chain advances.
     */
    private void processResultPerMov(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData, AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            // Only a result for step 13 is processed; others just release their page.
            if (initcpu == 13) {
                if (scoresData == null && fromCentered) {
                    if (fromPlayer) {
                        reintentos++;
                        // Same rule as the other handlers, with the test inverted: signed out, or
                        // out of retries, means waiting for the timer.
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
                    // The current value is kept for the case where the centred entry is another
                    // player's.
                    int ant = permov1;
                    if (leido != -1)
                        permov1 = ppermov1;

                    if (fromCentered) {
                        if (scoresData.get().getScores().getCount() > 0) {
                            if (scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int nuevoMovEs1palo = (int) (scoresData.get().getScores().get(0).getRawScore());
                                // Higher is better. Example: ppermov1 at 150 and a leaderboard
                                // value of 170 give 170, while 140 keeps 150.
                                if (nuevoMovEs1palo > ppermov1) {
                                    permov1 = nuevoMovEs1palo;
                                }
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                //el primero no soy yo: pido mi propia puntuacion
                                permov1 = ant;
                                // The own-score load replaces this page, which is released now
                                // because the return skips the final release.
                                if (isSignedIn())
                                    iPerMov();
                                scoresData.get().release();
                                return;
                            }
                        }
                    } else {
                        if (fromPlayer) {
                            if (playerScore.get() != null) {
                                int nuevoMovEs1palo = (int)(playerScore.get().getRawScore());
                                if (nuevoMovEs1palo > ppermov1) {
                                    permov1 = nuevoMovEs1palo;
                                }
                            }
                            if (leido == -1) leido = initcpu;
                        }
                    }
                    //subo el record pendiente si lo hay
                    if (ppermov1 != defrec2 && (leido != -1 || permov1 == ppermov1) && isSignedIn()) {
                        // The pending value, not the merged permov1, is what goes to the
                        // leaderboard.
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos_1palo_ER), ppermov1);
                        ppermov1 = defrec2;
                        guardrecords(false);
                    }
                    // initcpu moves to 14, where processResultMejPto2 accepts the next result.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejPto2();
                }
            }
            if (fromCentered && scoresData != null)
                scoresData.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 15 load: the player-centred entry from the two-suit best-time leaderboard, handled by
     * processResultMejTmp2.
     */
    private void lMejTmp2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_tiempo_2palos_ER),LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData) {
                        processResultMejTmp2(scoresData, null, true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        //sin amigos: repito la busqueda en la coleccion publica
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            collection = LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn())
                                lMejTmp2();
                        } else {
                            // Failures other than 26703 spend one retry.
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion2("nodata:" + initcpu, false);
                                // Here the signed-in test is part of the same condition, so a
                                // signed-out session falls through to tim() instead of stopping.
                                if (isSignedIn() && mejtmp2 == defrec2)
                                    processResultMejTmp2(null, null, false, false);
                                else tim();
                            } else {
                                if (isSignedIn() && reintentos < maxreint)
                                    lMejTmp2();
                                else tim();
                            }
                        }
                    }
                });
    }

    /**
     * Step 15 fallback: the player's own two-suit best time from the public collection.
     */
    private void iMejTmp2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_tiempo_2palos_ER),LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> playerScore) {
                        if (playerScore != null)
                            processResultMejTmp2(null, playerScore, false, true);
                        else {
                            // A null result is counted like a failure.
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
     * Step 14 handler for the two-suit best score. mejpto2 takes the leaderboard value when it is
     * higher than pmejpto2, the pending score is submitted, and the chain moves to step 15.
     */
    private void processResultMejPto2(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData, AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            if (initcpu == 14) {
                if (scoresData == null && fromCentered) {
                    if (fromPlayer) {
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
                    // The current value is kept for restoring when the entry belongs to someone
                    // else.
                    int ant = mejpto2;
                    if (leido != -1)
                        mejpto2 = pmejpto2;

                    if (fromCentered) {
                        if (scoresData.get().getScores().getCount() > 0) {
                            if (scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int nuevoPtoEs2palo = (int) (scoresData.get().getScores().get(0).getRawScore());
                                // Example: pmejpto2 at 400 and a leaderboard value of 450 give
                                // 450. A pending defrec2 is beaten by any non-negative value.
                                if (nuevoPtoEs2palo > pmejpto2) {
                                    mejpto2 = nuevoPtoEs2palo;
                                }
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                //el primero no soy yo: pido mi propia puntuacion
                                mejpto2 = ant;
                                // This player's own score is requested; the page is released
                                // before returning.
                                if (isSignedIn())
                                    iMejPto2();
                                scoresData.get().release();
                                return;
                            }
                        }
                    } else {
                        if (fromPlayer) {
                            if (playerScore.get() != null) {
                                int nuevoPtoEs2palo = (int)(playerScore.get().getRawScore());
                                if (nuevoPtoEs2palo > pmejpto2) {
                                    mejpto2 = nuevoPtoEs2palo;
                                }
                            }
                            if (leido == -1) leido = initcpu;
                        }
                    }
                    //subo el record pendiente si lo hay
                    if (pmejpto2 != defrec2 && (leido != -1 || mejpto2 == pmejpto2) && isSignedIn()) {
                        // Sends the pending score, then clears and saves it.
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_puntuacion_2palos_ER), pmejpto2);
                        pmejpto2 = defrec2;
                        guardrecords(false);
                    }
                    // Advance to 15; actualizacpu has no branch there apart from resetting
                    // retries.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejTmp2();
                }
            }
            if (fromCentered && scoresData != null)
                scoresData.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 16 load: the player-centred entry from the two-suit worst-time leaderboard, handled by
     * processResultPerTmp2.
     */
    private void lPerTmp2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_peor_tiempo_2palos_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData) {
                        processResultPerTmp2(scoresData, null, true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        //sin amigos: repito la busqueda en la coleccion publica
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            collection = LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn())
                                lPerTmp2();
                        } else {
                            // Each counted failure raises the shared retry counter.
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion2("nodata:" + initcpu, false);
                                // The empty step is taken only while pertmp2 is unknown; signed
                                // out or with a known value, the timer retries.
                                if (isSignedIn() && pertmp2 == defrec2)
                                    processResultPerTmp2(null, null, false, false);
                                else tim();
                            } else {
                                if (isSignedIn() && reintentos < maxreint)
                                    lPerTmp2();
                                else tim();
                            }
                        }
                    }
                });
    }

    /**
     * Step 16 fallback: the player's own two-suit worst time from the public collection.
     */
    private void iPerTmp2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_tiempo_2palos_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> playerScore) {
                        if (playerScore != null)
                            processResultPerTmp2(null, playerScore, false, true);
                        else {
                            // A null result spends one retry.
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
     * Step 15 handler for the two-suit best time. mejtmp2 takes the lower of the leaderboard value
     * and the pending pmejtmp2, achievements are checked, the pending time is submitted, and the
     * chain moves to step 16.
     */
    private void processResultMejTmp2(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData, AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            if (initcpu == 15) {
                if (scoresData == null && fromCentered) {
                    if (fromPlayer) {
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
                    // The current value is kept so it can be restored if the entry is another
                    // player's.
                    int ant = mejtmp2;
                    if (leido != -1)
                        mejtmp2 = pmejtmp2;

                    if (fromCentered) {
                        if (scoresData.get().getScores().getCount() > 0) {
                            if (scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int nuevoTmpEs2palo = (int) (scoresData.get().getScores().get(0).getRawScore());
                                // Example: pmejtmp2 at 300 and a leaderboard value of 260 give
                                // 260. With nothing pending, the leaderboard value is taken as is.
                                if (nuevoTmpEs2palo < pmejtmp2 || pmejtmp2 == defrec2) {
                                    mejtmp2 = nuevoTmpEs2palo;
                                }
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                //el primero no soy yo: pido mi propia puntuacion
                                mejtmp2 = ant;
                                if (isSignedIn())
                                    iMejTmp2();
                                scoresData.get().release();
                                return;
                            }
                        }
                    } else {
                        if (fromPlayer) {
                            if (playerScore.get() != null) {
                                int nuevoTmpEs2palo = (int)(playerScore.get().getRawScore());
                                if (nuevoTmpEs2palo < pmejtmp2 || pmejtmp2 == defrec2) {
                                    mejtmp2 = nuevoTmpEs2palo;
                                }
                            }
                            if (leido == -1) leido = initcpu;
                        }
                    }
                    //añadir las condecoraciones y subir el record pendiente si lo hay
                    if (leido != -1) {
                        // Limits written as 8*60 and 4*60, that is 480 and 240. A merged 200
                        // unlocks both, 300 only the first, and defrec2 is excluded.
                        if (mejtmp2 <= (8 * 60) && mejtmp2 != defrec2) {
                            if (isSignedIn())
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_ocho_minutos_2palos_ER));
                        }
                        if (mejtmp2 <= (4 * 60) && mejtmp2 != defrec2) {
                            if (isSignedIn())
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_cuatro_minutos_2palos_ER));
                        }
                    }
                    // The pending time is submitted even if the merged value came from the
                    // leaderboard.
                    if (pmejtmp2 != defrec2 && (leido != -1 || mejtmp2 == pmejtmp2) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_2palos_ER), pmejtmp2);
                        pmejtmp2 = defrec2;
                        guardrecords(false);
                    }
                    // Advance to 16 and load the two-suit worst time.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPerTmp2();
                }
            }
            if (fromCentered && scoresData != null)
                scoresData.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 17 load: the player-centred entry from the two-suit fewest-moves leaderboard, handled
     * by processResultMejMov2.
     */
    private void lMejMov2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_menos_movimientos_2palos_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData) {
                        processResultMejMov2(scoresData, null, true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        //sin amigos: repito la busqueda en la coleccion publica
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            collection = LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn())
                                lMejMov2();
                        } else {
                            // One retry is spent on each failure other than 26703.
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion2("nodata:" + initcpu, false);
                                // The step closes empty only while mejmov2 is unknown; otherwise,
                                // or when signed out, tim() takes over.
                                if (isSignedIn() && mejmov2 == defrec2)
                                    processResultMejMov2(null, null, false, false);
                                else tim();
                            } else {
                                if (isSignedIn() && reintentos < maxreint)
                                    lMejMov2();
                                else tim();
                            }
                        }
                    }
                });
    }

    /**
     * Step 17 fallback: the player's own two-suit fewest-moves score from the public collection.
     */
    private void iMejMov2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_menos_movimientos_2palos_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> playerScore) {
                        if (playerScore != null)
                            processResultMejMov2(null, playerScore, false, true);
                        else {
                            // A null result is treated as a failure.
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
     * Step 16 handler for the two-suit worst time. pertmp2 takes the leaderboard value when it is
     * higher than ppertmp2, the pending value is submitted, and the chain moves to step 17.
     */
    private void processResultPerTmp2(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData, AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            if (initcpu == 16) {
                if (scoresData == null && fromCentered) {
                    if (fromPlayer) {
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
                    // The current value is kept for the case where the entry is someone else's.
                    int ant = pertmp2;
                    if (leido != -1)
                        pertmp2 = ppertmp2;

                    if (fromCentered) {
                        if (scoresData.get().getScores().getCount() > 0) {
                            if (scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int nuevoTmpEs2palo = (int) (scoresData.get().getScores().get(0).getRawScore());
                                // Example: ppertmp2 at 1000 and a leaderboard value of 1100 give
                                // 1100, while 900 keeps 1000.
                                if (nuevoTmpEs2palo > ppertmp2) {
                                    pertmp2 = nuevoTmpEs2palo;
                                }
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                //el primero no soy yo: pido mi propia puntuacion
                                pertmp2 = ant;
                                // Switch to the own-score load; the page is released before
                                // returning.
                                if (isSignedIn())
                                    iPerTmp2();
                                scoresData.get().release();
                                return;
                            }
                        }
                    } else {
                        if (fromPlayer) {
                            if (playerScore.get() != null) {
                                int nuevoTmpEs2palo = (int)(playerScore.get().getRawScore());
                                if (nuevoTmpEs2palo > ppertmp2) {
                                    pertmp2 = nuevoTmpEs2palo;
                                }
                            }
                            if (leido == -1) leido = initcpu;
                        }
                    }
                    //subo el record pendiente si lo hay
                    if (ppertmp2 != defrec2 && (leido != -1 || pertmp2 == ppertmp2) && isSignedIn()) {
                        // The pending value goes up, then is reset to defrec2 and saved.
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo_2palos_ER), ppertmp2);
                        ppertmp2 = defrec2;
                        guardrecords(false);
                    }
                    // Advance to 17 and load two-suit fewest moves.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejMov2();
                }
            }
            if (fromCentered && scoresData != null)
                scoresData.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 18 load: the player-centred entry from the two-suit most-moves leaderboard, handled by
     * processResultPerMov2.
     */
    private void lPerMov2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mas_movimientos_2palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>(){
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> result){
                        processResultPerMov2(result,null,true,false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(e.getMessage().startsWith(Integer.toString(26703))){
                    Depuracion2("no_friends:"+initcpu,false);
                    // Friends' scores are not available: fall back to the public collection
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if(isSignedIn())
                        lPerMov2();
                }else {
                    // Raised only for failures other than 26703.
                    reintentos++;
                    if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                        Depuracion2("nodata:"+initcpu,false);
                        // The else pairs with the inner if, so when signed out this branch does
                        // nothing at all.
                        if (isSignedIn())if(permov2==defrec2)
                            processResultPerMov2(null,null,false,false);
                        else tim();
                    }else {
                        if (isSignedIn() && reintentos < maxreint)
                            lPerMov2();
                        else
                            tim();
                    }
                }
            }
        });
    }

    /**
     * Step 18 fallback: the player's own two-suit most-moves score from the public collection.
     */
    private void iPerMov2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mas_movimientos_2palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>(){
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreEntry){
                        if(scoreEntry!=null)
                            processResultPerMov2(null,scoreEntry,false,true);
                        else{
                            // A null result costs one retry.
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iPerMov2();
                            else
                                tim();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if (isSignedIn() && reintentos < maxreint)
                    iPerMov2();
                else
                    tim();
            }
        });
    }

    /**
     * Step 17: merges the fewest-moves leaderboard value with the pending pmejmov2. Exactly one of
     * fromCentered and fromPlayer is true for a real result; both are false when the step is forced past.
     */
    private void processResultMejMov2(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData, AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer){
        try {
            // Other steps only reach the release at the end.
            if (initcpu == 17) {
                if(scoresData==null && fromCentered) {
                    if(fromPlayer){
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iMejMov2();
                        else
                            tim();
                    }else{
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            lMejMov2();
                        else
                            tim();
                    }
                }else {
                    int ant=mejmov2;

                    // After a read anywhere in the chain, the pending pmejmov2 is the baseline.
                    if(leido!=-1)mejmov2=pmejmov2;

                    if (fromCentered) {
                        if (scoresData.get().getScores().getCount() > 0) {
                            // The centered entry belongs to another player: restore and ask for our own score
                            if(!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                mejmov2=ant;
                                if (isSignedIn())iMejMov2();
                                scoresData.get().release();
                                return;
                            }else {
                                int punjug = (int) scoresData.get().getScores().get(0).getRawScore();
                                // Example: pmejmov2 at 110 and a leaderboard value of 95 give 95.
                                // With nothing pending, the leaderboard value is used.
                                if (punjug<pmejmov2||pmejmov2 == defrec2) {
                                    mejmov2 = punjug;
                                }
                                if(leido==-1) leido = initcpu;
                            }
                        }
                    }else if (fromPlayer){
                        if(playerScore.get()!=null){
                            int punjug = (int) playerScore.get().getRawScore();
                            if (punjug<pmejmov2||pmejmov2 == defrec2) {
                                mejmov2 = punjug;
                            }
                        }
                        if(leido==-1) leido = initcpu;
                    }

                    if(leido!=-1){
                        // A merged 70 unlocks both move achievements and 90 only the 100 one;
                        // defrec2 is excluded because -1 is below both limits.
                        if(mejmov2<=100&&mejmov2!=defrec2&&isSignedIn())
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_2palos_ER));

                        if(mejmov2<=75&&mejmov2!=defrec2&&isSignedIn())
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_75_movimientos_2palos_ER));
                    }

                    // The pending value is submitted and then reset, and guardrecords saves the
                    // reset.
                    if(pmejmov2!=defrec2&&(leido!=-1||mejmov2==pmejmov2)&&isSignedIn()){
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_menos_movimientos_2palos_ER), pmejmov2);
                        pmejmov2=defrec2;
                        guardrecords(false);
                    }
                    // Advance to 18 and load two-suit most moves.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPerMov2();
                }
            }

            if(fromCentered&&scoresData!=null)scoresData.get().release();

        } catch (SecurityException e) {desconectabotones();}
    }

    /**
     * Step 18 handler for the two-suit most moves. permov2 takes the leaderboard value when it is
     * higher than ppermov2, the pending value is submitted, and the chain moves to the four-suit
     * best score at step 19.
     */
    private void processResultPerMov2(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData, AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer){
        try {
            int ant;

            if (initcpu == 18) {
                if(scoresData==null && fromCentered) {
                    if(fromPlayer){
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iPerMov2();
                        else
                            tim();
                    }else{
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            lPerMov2();
                        else
                            tim();
                    }
                }else {
                    // The current value is kept so it can be restored if the entry is another
                    // player's.
                    ant=permov2;

                    if(leido!=-1)permov2=ppermov2;

                    if (fromCentered) {
                        if (scoresData.get().getScores().getCount() > 0) {
                            if(!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                permov2=ant;
                                if (isSignedIn())iPerMov2();
                                scoresData.get().release();
                                return;
                            }else {
                                int punjug = (int) scoresData.get().getScores().get(0).getRawScore();
                                // Example: ppermov2 at 200 and a leaderboard value of 230 give
                                // 230.
                                if (punjug > ppermov2) {
                                    permov2 = punjug;
                                }
                                if(leido==-1) leido = initcpu;
                            }
                        }
                    }else if (fromPlayer){
                        if(playerScore.get()!=null){
                            int punjug = (int) playerScore.get().getRawScore();
                            if (punjug > ppermov2) {
                                permov2 = punjug;
                            }
                        }
                        if(leido==-1) leido = initcpu;
                    }

                    // The pending most-moves value is sent and cleared only while signed in.
                    if(ppermov2!=defrec2&&(leido!=-1||permov2==ppermov2)&&isSignedIn()){
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_mas_movimientos_2palos_ER), ppermov2);
                        ppermov2=defrec2;
                        guardrecords(false);
                    }

                    initcpu++;
                    actualizacpu();

                    // Hands over to the four-suit best-score load for step 19.
                    if (isSignedIn())
                        lMejPto4();
                }
            }
            if(fromCentered&&scoresData!=null)scoresData.get().release();

        } catch (SecurityException e) {desconectabotones();}
    }

    /**
     * Step 19 load: the player-centred entry from the four-suit best-score leaderboard, handled by
     * processResultMejPto4. processResultPerMov4 also calls it after step 23.
     */
    private void lMejPto4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_puntuacion_4palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>(){
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> result){
                        processResultMejPto4(result,null,true,false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(e.getMessage().startsWith(Integer.toString(26703))){
                    Depuracion2("no_friends:"+initcpu,false);
                    // Friends' scores are not available: fall back to the public collection
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if(isSignedIn())
                        lMejPto4();
                }else {
                    // Counted before the comparisons, so the maxreint-th failure is the one
                    // tested.
                    reintentos++;
                    if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                        Depuracion2("nodata:"+initcpu,false);
                        // Signed out, the nested if skips both the empty step and tim().
                        if (isSignedIn())if(mejpto4==defrec2)
                            processResultMejPto4(null,null,false,false);
                        else tim();
                    }else {
                        if (isSignedIn() && reintentos < maxreint)
                            lMejPto4();
                        else
                            tim();
                    }
                }
            }
        });
    }

    /**
     * Step 19 fallback: the player's own four-suit best score from the public collection.
     */
    private void iMejPto4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_puntuacion_4palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>(){
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreEntry){
                        if(scoreEntry!=null)
                            processResultMejPto4(null,scoreEntry,false,true);
                        else{
                            // A null result counts as a failed attempt.
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iMejPto4();
                            else
                            tim();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if (isSignedIn() && reintentos < maxreint)
                    iMejPto4();
                else
                    tim();
            }
        });
    }

    /**
     * Step 20 load: the player-centred entry from the four-suit best-time leaderboard, handled by
     * processResultMejTmp4.
     */
    private void lMejTmp4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_tiempo_4palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>(){
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> result){
                        processResultMejTmp4(result,null,true,false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(e.getMessage().startsWith(Integer.toString(26703))){
                    Depuracion2("no_friends:"+initcpu,false);
                    // Friends' scores are not available: fall back to the public collection
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if(isSignedIn())
                        lMejTmp4();
                }else {
                    // Failures other than 26703 spend one retry.
                    reintentos++;
                    if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                        Depuracion2("nodata:"+initcpu,false);
                        // The empty step is allowed only while mejtmp4 is unknown; signed out,
                        // nothing happens.
                        if (isSignedIn())if(mejtmp4==defrec2)
                            processResultMejTmp4(null,null,false,false);
                        else tim();
                    }else {
                        if (isSignedIn() && reintentos < maxreint)
                            lMejTmp4();
                        else
                            tim();
                    }
                }
            }
        });
    }

    /**
     * Step 20 fallback: the player's own four-suit best time from the public collection.
     */
    private void iMejTmp4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_tiempo_4palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>(){
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreEntry){
                        if(scoreEntry!=null)
                            processResultMejTmp4(null,scoreEntry,false,true);
                        else{
                            // A null result is counted as a failure.
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iMejTmp4();
                            else
                                tim();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if (isSignedIn() && reintentos < maxreint)
                    iMejTmp4();
                else
                    tim();
            }
        });
    }

    /**
     * Step 19 handler for the four-suit best score. mejpto4 takes the leaderboard value when it is
     * higher than pmejpto4, the pending score is submitted, and the chain moves to step 20.
     */
    private void processResultMejPto4(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData, AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer){
        try {
            if (initcpu == 19) {
                if(scoresData==null && fromCentered) {
                    if(fromPlayer){
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iMejPto4();
                        else
                            tim();
                    }else{
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            lMejPto4();
                        else
                            tim();
                    }
                }else {
                    // The current value is kept so it can be restored when the entry is not this
                    // player's.
                    int ant=mejpto4;

                    if(leido!=-1)mejpto4=pmejpto4;

                    if (fromCentered) {
                        if (scoresData.get().getScores().getCount() > 0) {
                            if(!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                mejpto4=ant;
                                if (isSignedIn())iMejPto4();
                                scoresData.get().release();
                                return;
                            }else {
                                int punjug = (int) scoresData.get().getScores().get(0).getRawScore();
                                // Example: pmejpto4 at 300 and a leaderboard value of 280 keep
                                // 300, while 350 gives 350.
                                if (punjug > pmejpto4) {
                                    mejpto4 = punjug;
                                }
                                if(leido==-1) leido = initcpu;
                            }
                        }
                    }else if (fromPlayer){
                        if(playerScore.get()!=null){
                            int punjug = (int) playerScore.get().getRawScore();
                            if (punjug > pmejpto4) {
                                mejpto4 = punjug;
                            }
                        }
                        if(leido==-1) leido = initcpu;
                    }

                    // The pending score is submitted, reset to defrec2 and saved.
                    if(pmejpto4!=defrec2&&(leido!=-1||mejpto4==pmejpto4)&&isSignedIn()){
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_mejor_puntuacion_4palos_ER), pmejpto4);
                        pmejpto4=defrec2;
                        guardrecords(false);
                    }
                    // Advance to 20 and load four-suit best time.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejTmp4();
                }
            }

            if(fromCentered&&scoresData!=null)scoresData.get().release();

        } catch (SecurityException e) {desconectabotones();}
    }

    /**
     * Step 21 load: the player-centred entry from the four-suit worst-time leaderboard, handled by
     * processResultPerTmp4.
     */
    private void lPerTmp4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_peor_tiempo_4palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>(){
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> result){
                        processResultPerTmp4(result,null,true,false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(e.getMessage().startsWith(Integer.toString(26703))){
                    Depuracion2("no_friends:"+initcpu,false);
                    // Friends' scores are not available: fall back to the public collection
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if(isSignedIn())
                        lPerTmp4();
                }else {
                    // Each counted failure raises the shared retry counter.
                    reintentos++;
                    if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                        Depuracion2("nodata:"+initcpu,false);
                        // The empty step is taken only while pertmp4 is unknown; the else binds to
                        // the inner if.
                        if (isSignedIn())if(pertmp4==defrec2)
                            processResultPerTmp4(null,null,false,false);
                        else tim();
                    }else {
                        if (isSignedIn() && reintentos < maxreint)
                            lPerTmp4();
                        else
                            tim();
                    }
                }
            }
        });
    }

    /**
     * Step 21 fallback: the player's own four-suit worst time from the public collection.
     */
    private void iPerTmp4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_tiempo_4palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>(){
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreEntry){
                        if(scoreEntry!=null)
                            processResultPerTmp4(null,scoreEntry,false,true);
                        else{
                            // A null result spends one retry.
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iPerTmp4();
                            else
                                tim();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos++;
                if (isSignedIn() && reintentos < maxreint)
                    iPerTmp4();
                else
                    tim();
            }
        });
    }

    /**
     * Step 4 load: the player-centred entry from the two-suit won-games leaderboard, handled by
     * processResultPG2.
     */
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
                                    // Always passed as a player-centered result (fromCentered true,
                                    // fromPlayer false).
                                    processResultPG2(data, null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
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
                            // failure calls tim().
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                                //No hay datos en google
                                Depuracion2("nodata:"+initcpu,false);
                                if (isSignedIn() && pargan2==defrec) {
                                    processResultPG2(null,null, false, false);
                                } else {
                                    tim();
                                }
                            }else {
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

    /**
     * Step 4 fallback: the player's own two-suit won-games score from the public collection.
     */
    private void iPG2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_ganadas_2palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPG2(null,leaderboardScoreAnnotatedData, false, true);
                        } else {
                            // A null result is counted like a failure.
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
     * Step 20 handler for the four-suit best time. mejtmp4 takes the lower of the leaderboard
     * value and the pending pmejtmp4, the two time achievements are checked, the pending value is
     * submitted, and the chain moves to step 21.
     */
    private void processResultMejTmp4(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
                                   AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
        if (initcpu==20) {
            // A player-centered load that returned nothing. Retry the same kind of load (own score
            // if fromPlayer, otherwise player-centered) until the shared limit, then tim().
            if (scoresData == null && fromCentered) {
                //ni hay datos ni entrada
                if (fromPlayer) {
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
                // The current value is kept so it can be restored if the entry is another
                // player's.
                int ant=mejtmp4;
                if(leido!=-1)mejtmp4=pmejtmp4;
                if (fromCentered) {
                    if (scoresData.get().getScores().getCount()>0) {
                        if (!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            mejtmp4=ant;
                            if(isSignedIn()) iMejTmp4();
                            scoresData.get().release();
                            return;
                        }
                        int punjug=(int) scoresData.get().getScores().get(0).getRawScore();
                        // Example: pmejtmp4 at 700 and a leaderboard value of 650 give 650. With
                        // nothing pending, the leaderboard value is taken.
                        if (punjug<pmejtmp4 || pmejtmp4==defrec2)
                            mejtmp4 = punjug;
                        if (leido==-1)leido=initcpu;
                    }
                } else if (fromPlayer) {
                    if (playerScore.get()!=null) {
                        int punjug=(int) playerScore.get().getRawScore();
                        if (punjug<pmejtmp4 || pmejtmp4==defrec2)mejtmp4=punjug;
                    }
                    if (leido==-1)leido=initcpu;
                }
                if (leido!=-1) {
                    // Both achievements test the merged value: 250 unlocks both, 450 only the 600
                    // one, and 650 neither.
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
                // Without a read, the pending value goes up only if mejtmp4 already equals it.
                if (pmejtmp4!=defrec2 && (leido!=-1 || mejtmp4==pmejtmp4)) {
                    if (isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_mejor_tiempo_4palos_ER), pmejtmp4);
                        pmejtmp4=defrec2;
                        guardrecords(false);
                    }
                }
                // Advance to 21 and load four-suit worst time.
                initcpu++;
                actualizacpu();
                if (isSignedIn())lPerTmp4();
            }
        }
        if (fromCentered && scoresData != null) {
            scoresData.get().release();
        }
    }catch (SecurityException ignored){
        desconectabotones();
    }
    }

    /**
     * Step 21 handler for the four-suit worst time. pertmp4 takes the leaderboard value when it is
     * higher than ppertmp4, the pending value is submitted, and the chain moves to step 22.
     */
    private void processResultPerTmp4(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
                                      AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            if (initcpu==21) {
                if (scoresData == null && fromCentered) {
                    //ni hay datos ni entrada
                    if (fromPlayer) {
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

                    // The current value is kept for restoring when the entry belongs to someone
                    // else.
                    int ant=pertmp4;
                    if(leido!=-1)pertmp4=ppertmp4;
                    if (fromCentered) {
                        if (scoresData.get().getScores().getCount()>0) {
                            if (!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                pertmp4=ant;
                                if(isSignedIn()) iPerTmp4();
                                scoresData.get().release();
                                return;
                            }
                            int punjug=(int) scoresData.get().getScores().get(0).getRawScore();
                            // Example: ppertmp4 at 1500 and a leaderboard value of 1800 give 1800.
                            if (punjug>ppertmp4) pertmp4 = punjug;
                            if (leido==-1)leido=initcpu;
                        }
                    } else if (fromPlayer) {
                        if (playerScore.get() != null) {
                            int punjug=(int) playerScore.get().getRawScore();
                            if (punjug>ppertmp4)pertmp4=punjug;
                        }
                        if(leido==-1)leido=initcpu;
                    }

                    // The pending worst time is submitted and cleared only while signed in.
                    if (ppertmp4!=defrec2 && (leido!=-1 || pertmp4==ppertmp4)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                            .submitScore(getString(R.string.leaderboard_peor_tiempo_4palos_ER), ppertmp4);
                            ppertmp4 = defrec2;
                            guardrecords(false);
                        }
                    }
                    // Advance to 22 and load four-suit fewest moves.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())lMejMov4();
                }
            }
            if (fromCentered && scoresData != null) {
                scoresData.get().release();
            }
        }catch (SecurityException ignored){
            desconectabotones();
        }
    }

    /**
     * Step 22 handler for the four-suit fewest moves. mejmov4 takes the lower of the leaderboard
     * value and pmejmov4, the move achievements are checked, the pending value is submitted, and
     * the chain moves to step 23.
     */
    private void processResultMejMov4(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
                                      AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            if (initcpu==22) {
                if (scoresData == null && fromCentered) {
                    //ni hay datos ni entrada
                    if (fromPlayer) {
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

                    // The current value is kept so it can be restored if the entry is another
                    // player's.
                    int ant=mejmov4;
                    if(leido!=-1)mejmov4=pmejmov4;
                    if (fromCentered) {
                        if (scoresData.get().getScores().getCount()>0) {
                            if (!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                mejmov4=ant;
                                if(isSignedIn()) iMejMov4();
                                scoresData.get().release();
                                return;
                            }
                            int punjug=(int) scoresData.get().getScores().get(0).getRawScore();
                            // Example: pmejmov4 at 120 and a leaderboard value of 98 give 98,
                            // which unlocks the 100 achievement but not the 75 one.
                            if (punjug<pmejmov4 || pmejmov4==defrec2)
                                mejmov4 = punjug;
                            if (leido==-1)leido=initcpu;
                        }
                    } else if (fromPlayer) {
                        if (playerScore.get()!=null) {
                            int punjug=(int) playerScore.get().getRawScore();
                            if (punjug<pmejmov4 || pmejmov4==defrec2)mejmov4=punjug;
                        }
                        if (leido==-1)leido=initcpu;
                    }
                    if (leido!=-1) {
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
                    // The pending value is submitted as it stands, then reset and saved.
                    if (pmejmov4!=defrec2 && (leido!=-1 || mejmov4==pmejmov4)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_menos_movimientos_4palos_ER), pmejmov4);
                            pmejmov4=defrec2;
                            guardrecords(false);
                        }
                    }
                    // Advance to 23 and load four-suit most moves.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())lPerMov4();
                }
            }
            if (fromCentered && scoresData != null) {
                scoresData.get().release();
            }
        }catch (SecurityException ignored){
            desconectabotones();
        }

    }

    /**
     * Step 23 handler, the last step: four-suit most moves. permov4 takes the leaderboard value
     * when it is higher than ppermov4, and the pending value is submitted. The increment then
     * brings initcpu to numrec.
     */
    private void processResultPerMov4(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
                                      AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            if (initcpu==23) {
                if (scoresData == null && fromCentered) {
                    //ni hay datos ni entrada
                    if (fromPlayer) {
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
                    // The current value is kept for the case where the entry is someone else's.
                    int ant = permov4;
                    if(leido!=-1)permov4=ppermov4;
                    if (fromCentered) {
                        if (scoresData.get().getScores().getCount()>0) {
                            if (!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                permov4 = ant;
                                if (isSignedIn()) iPerMov4();
                                scoresData.get().release();
                                return;
                            }
                            int punjug=(int) scoresData.get().getScores().get(0).getRawScore();
                            // Example: ppermov4 at 250 and a leaderboard value of 240 keep 250.
                            if (punjug>ppermov4) permov4 = punjug;
                            if (leido==-1)leido=initcpu;
                        }
                    } else if (fromPlayer) {
                        if (playerScore.get() != null) {
                            int punjug=(int) playerScore.get().getRawScore();
                            if (punjug>ppermov4)permov4=punjug;
                        }
                        if(leido==-1)leido=initcpu;
                    }
                    // The pending most-moves value is sent, reset and saved while signed in.
                    if (ppermov4!=defrec2 && (leido!=-1 || permov4==ppermov4)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                            .submitScore(getString(R.string.leaderboard_mas_movimientos_4palos_ER), ppermov4);
                            ppermov4 = defrec2;
                            guardrecords(false);
                        }
                    }
                    // initcpu becomes 24, equal to numrec, so actualizacpu takes its end-of-chain
                    // branch.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) lMejPto4();
                }
            }
            if (fromCentered && scoresData != null) {
                scoresData.get().release();
            }
        }catch (SecurityException ignored){
            desconectabotones();
        }
    }

    /**
     * Step 23 load: the player-centred entry from the four-suit most-moves leaderboard, handled by
     * processResultPerMov4.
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
                            // Counted before the tests, so the maxreint-th failure can close the
                            // step.
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                                //No hay datos en google
                                Depuracion2("nodata:"+initcpu,false);
                                // The empty step is taken only while permov4 is unknown; otherwise
                                // the timer retries.
                                if (isSignedIn() && permov4==defrec2) {
                                    processResultPerMov4(null,null, false, false);
                                } else {
                                    tim();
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

    /**
     * Step 23 fallback: the player's own four-suit most-moves score from the public collection.
     */
    private void iPerMov4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mas_movimientos_4palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPerMov4(null,leaderboardScoreAnnotatedData, false, true);
                        } else {
                            // A null result counts as a failure.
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
     * Step 22 load: the player-centred entry from the four-suit fewest-moves leaderboard, handled
     * by processResultMejMov4.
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
                            // Failures other than 26703 spend one retry.
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                                //No hay datos en google
                                Depuracion2("nodata:"+initcpu,false);
                                // mejmov4 at defrec2 means no fewest-moves value is known locally.
                                if (isSignedIn() && mejmov4==defrec2) {
                                    processResultMejMov4(null,null, false, false);
                                } else {
                                    tim();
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

    /**
     * Step 22 fallback: the player's own four-suit fewest-moves score from the public collection.
     */
    private void iMejMov4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_menos_movimientos_4palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultMejMov4(null,leaderboardScoreAnnotatedData, false, true);
                        } else {
                            // A null result spends one retry.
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

	/**
	 * Step 3 handler for two-suit played games. It reads anpar2, sets npar2 to anpar2 + pnpar2 and
	 * submits that total when counts are pending, then advances to step 4 and loads won games.
	 */
	private void processResultPJ2(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
		try {
			if (initcpu == 3) {
		   		if (scoresData == null && fromCentered){
		    		if(fromPlayer){
		    			reintentos++;
		    			if(isSignedIn() && reintentos < maxreint)
		    				iPJ2();
		    			else
		    				tim();
		    			// Returning here keeps the current-player retry from also running the
		    			// centred retry below.
		    			return;
		    		}
		    		reintentos++;
		    		if(isSignedIn() && reintentos < maxreint)
		    			lPJ2();
		    		else
		    			tim();
		    		return;
		    	}	
				// Starts from 0, so an empty page adds nothing to the pending count.
				anpar2 = 0;
				if (fromCentered){
					if(scoresData.get().getScores().getCount() > 0){
				    	if (scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
				    		anpar2 = (int)scoresData.get().getScores().get(0).getRawScore();
				    	else {
				    		// Logs the page size, the entry's id and cplayer before switching to
				    		// the own-score load.
				    		Depuracion2("->iPJ2:" + scoresData.get().getScores().getCount() + " " + scoresData.get().getScores().get(0).getScoreHolder().getPlayerId()+ " " + cplayer,false);
				    		if(isSignedIn())
				    			iPJ2();
				    		// The page is released here because the return skips the release at
				    		// the end.
				    		scoresData.get().release();
				    		return;
				    	}
						if (leido == -1)
							leido = initcpu;
					}
				}else{
					if (fromPlayer){					
						if (playerScore.get() != null)
							anpar2 = (int)playerScore.get().getRawScore();
						if (leido == -1)
							leido = initcpu;
					}
				}
				// Example: a leaderboard value of 60 and pnpar2 at 5 give npar2 65, which is
				// submitted; anpar2 then becomes 65.
				npar2 = anpar2 + pnpar2;
				// Without a read, anpar2 is 0, so npar2 equals pnpar2 and the pending count alone
				// is sent.
				if (pparcpu2 > 0 && (leido != -1 || pnpar2 == npar2) && isSignedIn()){
	 				Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_partidas_jugadas_2palos_ER), npar2);
					if (npar2 > anpar2)
						anpar2 = npar2;
					if (pnpar2 > 0){
						pnpar2 = 0;
						guardrecords(false);
					}
				}
				// initcpu is advanced before lPG2 so that processResultPG2 accepts its result.
				initcpu++;
				actualizacpu();
				if(isSignedIn())
					lPG2();
			}
			// Within step 3, a null page with fromCentered has already returned, so a centred
			// result reaching this point has a page to release.
			if(fromCentered)
				scoresData.get().release();
        } catch (SecurityException e)
        {
        	desconectabotones();
        }
        return;	
	}
	
	/**
	 * Step 5 load: the player-centred entry from the two-suit lost-games leaderboard, handled by
	 * processResultPP2.
	 */
	private void lPP2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
        .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_2palos_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
        .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
			@Override
			public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull) {
				processResultPP2(dataOrNull, null, true, false);
			}
        })
        .addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// A message starting with 26703 switches to the public collection and reloads
				// without counting a retry; the next attempt uses the changed static, so every
				// later centered load does too.
				if(e.getMessage().startsWith(Integer.toString(26703))){
					Depuracion2("no_friends:"+initcpu,false);
					collection = LeaderboardVariant.COLLECTION_PUBLIC;
					if(isSignedIn())
						lPP2();
				}else{
					// Each failure other than 26703 spends one retry.
					reintentos++;
					if(e.getMessage().startsWith(Integer.toString(26504)) &&
						reintentos == maxreint){
							Depuracion2("nodata:"+initcpu,false);
							// parper2 at defrec means no two-suit losses are known locally.
							if(isSignedIn()  && parper2 == defrec)
								processResultPP2(null, null, false, false);
							else tim();
					}else{
						if(isSignedIn() && reintentos < maxreint)
							lPP2();
						else
							tim();
					}
				}
				return;
			}
		});
	}
	
	/**
	 * Step 5 fallback: the player's own two-suit lost-games score from the public collection.
	 */
	private void iPP2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
        .loadCurrentPlayerLeaderboardScore(
			getString(R.string.leaderboard_partidas_perdidas_2palos_ER),
			LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
        .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
		    @Override
		    public void onSuccess(AnnotatedData<LeaderboardScore> dataOrNull) {
				if (dataOrNull != null)
					processResultPP2(null, dataOrNull, false, true);
				else{
					// A null result counts as a failure.
					reintentos++;
					if(isSignedIn() && reintentos < maxreint)
						iPP2();
					else
						tim();
				}
				return;
			}
        })
        .addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				reintentos++;
				if(isSignedIn() && reintentos < maxreint)
					iPP2();
				else
					tim();
				return;
			}
		});
	}
	
	/**
	 * Step 4 handler for two-suit won games. pargan2 becomes ppargan2 plus the leaderboard value
	 * and is submitted when counts are pending, then the chain moves to step 5.
	 */
	private void processResultPG2(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
		try {
			if (initcpu == 4) {
		   		if (scoresData == null && fromCentered){
		    		if(fromPlayer){
		    			reintentos++;
		    			if(isSignedIn() && reintentos < maxreint)
		    				iPG2();
		    			else
		    				tim();
		    			return;
		    		}
		    		reintentos++;
		    		if(isSignedIn() && reintentos < maxreint)
		    			lPG2();
		    		else
		    			tim();
		    		return;
		    	}	
				// The current value is kept so it can be restored if the entry is another
				// player's.
				int apargan2 = pargan2;
				// After a read anywhere in the chain, pending wins alone are the starting point.
				if (leido != -1)
					pargan2 = ppargan2;
				if (fromCentered){
					if(scoresData.get().getScores().getCount() > 0){
						if (scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
							pargan2 = (int) (ppargan2 + scoresData.get().getScores().get(0).getRawScore());
						else{
							pargan2 = apargan2;
							if(isSignedIn())
								iPG2();
							scoresData.get().release();
							return;
						}
						if (leido == -1)
							leido = initcpu;
					}
				}else if (fromPlayer){
					if (playerScore.get() != null)
						pargan2 = (int) (ppargan2 + playerScore.get().getRawScore());
					if (leido == -1)
						leido = initcpu;
				}
				// Without a read, the total is sent only when it equals the pending count.
				if (pparcpu2 > 0 && (leido != -1 || pargan2 == ppargan2) && isSignedIn()){
					Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.submitScore(getString(R.string.leaderboard_partidas_ganadas_2palos_ER), pargan2);
					if (ppargan2 > 0){
						ppargan2 = 0;
						guardrecords(false);
					}                    
				}
				// Advance to 5 and load two-suit lost games.
				initcpu++;
				actualizacpu();
				if(isSignedIn())
					lPP2();
			}
			if(fromCentered)
				scoresData.get().release();
        } catch (SecurityException e)
        {
        	desconectabotones();
        }
        return;	
	}
	
	/**
	 * Step 6 load: the player-centred entry from the four-suit played-games leaderboard, handled
	 * by processResultPJ4.
	 */
	private void lPJ4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
        .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_jugadas_4palos_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
        .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
			@Override
			public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull) {
				processResultPJ4(dataOrNull, null, true, false);
			}
        })
        .addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if(e.getMessage().startsWith(Integer.toString(26703))){
					Depuracion2("no_friends:"+initcpu,false);
					collection = LeaderboardVariant.COLLECTION_PUBLIC;
					if(isSignedIn())
						lPJ4();
				}else{
					// Failures other than 26703 spend one retry.
					reintentos++;
					if(e.getMessage().startsWith(Integer.toString(26504)) &&
						reintentos == maxreint){
							Depuracion2("nodata:"+initcpu,false);
							// npar4 at defrec means no four-suit games are known locally.
							if(isSignedIn() && npar4 == defrec)
								processResultPJ4(null, null, false, false);
							else tim();
					}else{
						if(isSignedIn() && reintentos < maxreint)
							lPJ4();
						else
							tim();
					}
				}
				return;
			}
		});
	}

	/**
	 * Step 6 fallback: the player's own four-suit played-games score from the public collection.
	 */
	private void iPJ4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
        .loadCurrentPlayerLeaderboardScore(
			getString(R.string.leaderboard_partidas_jugadas_4palos_ER),
			LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
        .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
		    @Override
		    public void onSuccess(AnnotatedData<LeaderboardScore> dataOrNull) {
				if (dataOrNull != null)
					processResultPJ4(null, dataOrNull, false, true);
				else{
					// A null result is counted like a failure.
					reintentos++;
					if(isSignedIn() && reintentos < maxreint)
						iPJ4();
					else
						tim();
				}
				return;
			}
        })
        .addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				reintentos++;
				if(isSignedIn() && reintentos < maxreint)
					iPJ4();
				else
					tim();
				return;
			}
		});
	}
	
	/**
	 * Step 5 handler for two-suit lost games. parper2 becomes pparper2 plus the leaderboard value
	 * and is submitted when counts are pending. initcpu then reaches 6, where actualizacpu runs
	 * the minrec2 bookkeeping before lPJ4 starts.
	 */
	private void processResultPP2(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
		try {
			if (initcpu == 5) {
		   		if (scoresData == null && fromCentered){
		    		if(fromPlayer){
		    			reintentos++;
		    			if(isSignedIn() && reintentos < maxreint)
		    				iPP2();
		    			else
		    				tim();
		    			return;
		    		}
		    		reintentos++;
		    		if(isSignedIn() && reintentos < maxreint)
		    			lPP2();
		    		else
		    			tim();
		    		return;
		    	}	
				// The current value is kept for restoring when the entry is not this player's.
				int aparper2 = parper2;
				if (leido != -1)
					parper2 = pparper2;
				if (fromCentered){
					if(scoresData.get().getScores().getCount() > 0){
						if (scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
							parper2 = (int) (pparper2 + scoresData.get().getScores().get(0).getRawScore());
						else{
							parper2 = aparper2;
							if(isSignedIn())
								iPP2();
							scoresData.get().release();
							return;
						}
						if (leido == -1)
							leido = initcpu;
					}
				}else if (fromPlayer){
					if (playerScore.get() != null)
						parper2 = (int) (pparper2 + playerScore.get().getRawScore());
					if (leido == -1)
						leido = initcpu;
				}
				// Without a read, the total is sent only when it equals the pending count.
				if (pparcpu2 > 0 && (leido != -1 || parper2 == pparper2) && isSignedIn() ){
					Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.submitScore(getString(R.string.leaderboard_partidas_perdidas_2palos_ER), parper2);
					if (pparper2 > 0){
						pparper2 = 0;
						guardrecords(false);
					}                    
				}
				// Reaching 6 triggers the minrec2 branch of actualizacpu.
				initcpu++;
				actualizacpu();
				if(isSignedIn())
					lPJ4();
			}
			if(fromCentered)
				scoresData.get().release();
        } catch (SecurityException e)
        {
        	desconectabotones();
        }
        return;	
	}

//////////////////////////////////////////////////////////////////////////   4 palos
	
	private void lPG4() {
        // Step 7 load: the player-centred entry from the four-suit won-games leaderboard, handled
        // by processResultPG4.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
        .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_ganadas_4palos_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
        .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
			@Override
			public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull) {
				processResultPG4(dataOrNull, null, true, false);
			}
        })
        .addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if(e.getMessage().startsWith(Integer.toString(26703))){
					Depuracion2("no_friends:"+initcpu,false);
					collection = LeaderboardVariant.COLLECTION_PUBLIC;
					if(isSignedIn())
						lPG4();
				}else{
					// Each failure other than 26703 spends one retry.
					reintentos++;
					if(e.getMessage().startsWith(Integer.toString(26504)) &&
						reintentos == maxreint){
							Depuracion2("nodata:"+initcpu,false);
							// pargan4 at defrec means no four-suit wins are known locally.
							if(isSignedIn() && pargan4 == defrec)
								processResultPG4(null, null, false, false);
							else tim();
					}else{
						if(isSignedIn() && reintentos < maxreint)
							lPG4();
						else
							tim();
					}
				}
				return;
			}
		});
	}
	
	/**
	 * Step 7 fallback: the player's own four-suit won-games score from the public collection.
	 */
	private void iPG4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
        .loadCurrentPlayerLeaderboardScore(
			getString(R.string.leaderboard_partidas_ganadas_4palos_ER),
			LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
        .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
		    @Override
		    public void onSuccess(AnnotatedData<LeaderboardScore> dataOrNull) {
				if (dataOrNull != null)
					processResultPG4(null, dataOrNull, false, true);
				else{
					// A null result counts as a failed attempt.
					reintentos++;
					if(isSignedIn() && reintentos < maxreint)
						iPG4();
					else
						tim();
				}
				return;
			}
        })
        .addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				reintentos++;
				if(isSignedIn() && reintentos < maxreint)
					iPG4();
				else
					tim();
				return;
			}
		});
	}
	
	/**
	 * Step 6 handler for four-suit played games. It reads anpar4, sets npar4 to anpar4 + pnpar4
	 * and submits that total when counts are pending, then advances to step 7.
	 */
	private void processResultPJ4(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
		try {
			if (initcpu == 6) {
		   		if (scoresData == null && fromCentered){
		    		if(fromPlayer){
		    			reintentos++;
		    			if(isSignedIn() && reintentos < maxreint)
		    				iPJ4();
		    			else
		    				tim();
		    			return;
		    		}
		    		reintentos++;
		    		if(isSignedIn() && reintentos < maxreint)
		    			lPJ4();
		    		else
		    			tim();
		    		return;
		    	}	
				// Starts from 0, so an empty page adds nothing.
				anpar4 = 0;
				if (fromCentered){
					if(scoresData.get().getScores().getCount() > 0){
						if (scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
							anpar4 = (int)scoresData.get().getScores().get(0).getRawScore();
						else {
							// Nothing needs restoring here: only anpar4 has changed, and the
							// own-score load sets it again.
							if(isSignedIn())
								iPJ4();
							scoresData.get().release();
							return;
						}
						if (leido == -1)
							leido = initcpu;
					}
				}else{
					if (fromPlayer){					
						if (playerScore.get() != null)
							anpar4 = (int)playerScore.get().getRawScore();
						if (leido == -1)
							leido = initcpu;
					}
				}
				// Example: a leaderboard value of 12 and pnpar4 at 2 give npar4 14.
				npar4 = anpar4 + pnpar4;
				if (pparcpu4 > 0 && (leido != -1 || pnpar4 == npar4) && isSignedIn()){
	 				Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_partidas_jugadas_4palos_ER), npar4);
					if (npar4 > anpar4)
						anpar4 = npar4;
					if (pnpar4 > 0){
						pnpar4 = 0;
						guardrecords(false);
					}
				}
				// Advance to 7 and load four-suit won games.
				initcpu++;
				actualizacpu();
				if(isSignedIn())
					lPG4();
			}
			if(fromCentered)
				scoresData.get().release();
        } catch (SecurityException e)
        {
        	desconectabotones();
        }
        return;	
	}
	
	/**
	 * Step 8 load: the player-centred entry from the four-suit lost-games leaderboard, handled by
	 * processResultPP4.
	 */
	private void lPP4() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
        .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_4palos_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
        .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
			@Override
			public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull) {
				processResultPP4(dataOrNull, null, true, false);
			}
        })
        .addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if(e.getMessage().startsWith(Integer.toString(26703))){
					Depuracion2("no_friends:"+initcpu,false);
					collection = LeaderboardVariant.COLLECTION_PUBLIC;
					if(isSignedIn())
						lPP4();
				}else{
					// Failures other than 26703 spend one retry.
					reintentos++;
					if(e.getMessage().startsWith(Integer.toString(26504)) &&
						reintentos == maxreint){
							Depuracion2("nodata:"+initcpu,false);
							// parper4 at defrec means no four-suit losses are known locally.
							if(isSignedIn() && parper4 == defrec)
								processResultPP4(null, null, false, false);
							else tim();
					}else{
						if(isSignedIn() && reintentos < maxreint)
							lPP4();
						else
							tim();
					}
				}
				return;
			}
		});
	}

    /**
     * Prepares sign-in and connects at once when an account is already signed in; onStart and
     * onResume follow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connected later tests the last account against these scopes.
        signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // Connected runs here before onStart, so with initcpu at 0 the shared-prefix values are
        // loaded twice on a cold start.
        if (isSignedIn())
            Connected();
    }

    /**
     * Tries a silent sign-in when the last account lacks the games scopes, and runs Connected on
     * success unless the session is already connected.
     */
    protected void signInSilently() {
        // This local variable shadows the field of the same name and holds the same default
        // options.
        GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this),
                signInOptions.getScopeArray())) {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
            signInClient.silentSignIn().addOnCompleteListener(this,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {

                            if (task.isSuccessful()) {
                                GoogleSignInAccount signedInAccount = task.getResult();
                                // Connected runs only if the account is now present and no
                                // connection is active.
                                if (isSignedIn() && conectado == false)
                                    Connected();
                            }
                        }
                    });
        }
    }

    /**
     * Reconnects after a pause. A signed-in account runs Connected when not yet connected; a
     * signed-out session tries a silent sign-in only if a chain had started (initcpu above 0).
     */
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

    /**
     * Stops a pending timed retry, saves locally and marks the session disconnected, so the next
     * onResume reconnects.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (timer3 != null) {
            // Cancelling and clearing the timer stops a retry from firing while paused; the task
            // also checks timer3 for null before acting.
            timer3.cancel();
            timer3 = null;
        }
        // Local save only, since upd is false.
        guardrecords(false);
        conectado=false;
    }

    /**
     * Reloads the shared-prefix values, including pending and server values, while no step has
     * run.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences prefs = getSharedPreferences("SpiderEsp", MODE_PRIVATE);
        if (initcpu==0) cargarecords(prefs,"",true);
    }

    /**
     * Counts any last signed-in account as signed in, without a scope check; Connected checks the
     * scopes separately.
     */
    protected boolean isSignedIn() {
        return (GoogleSignIn.getLastSignedInAccount(this) != null);
    }

    /**
     * Writes cad to the debug log under a fixed tag.
     */
    protected void Depuracion2(String cad, boolean show) {
        Log.d("Selbeno", cad);
    }

    // Loads the current player's score on the 4-suit lost games leaderboard
    private void iPP4() {
        // Step 8 fallback. A non-null result goes to processResultPP4 as a current-player score; a
        // null one or a failure spends a retry.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_4palos_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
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

    /**
     * Step 7 handler for four-suit won games. pargan4 becomes ppargan4 plus the leaderboard value
     * and is submitted when counts are pending, then the chain moves to step 8.
     */
    private void processResultPG4(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
                                  AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            if (initcpu == 7) {
                if ((scoresData == null) && (fromCentered)) {
                    if (fromPlayer) {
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
                    // The current value is kept so it can be restored if the entry is another
                    // player's.
                    int ant = pargan4;
                    if (leido != -1) pargan4 = ppargan4;
                    if (fromCentered) {
                        if (scoresData.get().getScores().getCount() > 0) {
                            if (!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                pargan4 = ant;
                                if (isSignedIn()) iPG4();
                                scoresData.get().release();
                                return;
                            }
                            // Example: ppargan4 at 0 and a leaderboard value of 9 give 9.
                            pargan4 = (int) (ppargan4 + scoresData.get().getScores().get(0).getRawScore());
                            if (leido == -1) leido = initcpu;
                        }
                    } else if (fromPlayer) {
                        if (playerScore.get() != null)
                            pargan4 = (int) (ppargan4 + playerScore.get().getRawScore());
                        if (leido == -1) leido = initcpu;
                    }

                    // Without a read, the total is sent only when it equals the pending count.
                    if ((pparcpu4 > 0) && (leido != -1 || (pargan4 == ppargan4))) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_4palos_ER), pargan4);
                            if (ppargan4 > 0) {
                                ppargan4 = 0;
                                guardrecords(false);
                            }
                        }
                    }
                    // Advance to 8 and load four-suit lost games.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPP4();
                }
            }
            if (fromCentered && scoresData != null) scoresData.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }


    // Loads the 1-suit best score leaderboard centered on the current player
    private void lMejPto() {

        // Step 9 load for the one-suit best score, passed to processResultMejPto as a
        // player-centred page.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_puntuacion_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData) {
                                processResultMejPto(scoresData, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // "no_friends" error: retry once with the public collection; this path
                        // does not count as an attempt.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            collection = LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn())
                                lMejPto();
                        } else {
                            // Each failure other than 26703 raises the shared retry counter.
                            reintentos++;
                            if ((e.getMessage().startsWith(Integer.toString(26504))) && (reintentos == maxreint)) {
                                Depuracion2("nodata:" + initcpu, false);
                                // mejpto1 at defrec2 means no best score is known locally, so the
                                // step may close with no remote value.
                                if ((isSignedIn()) &&
                                        (recordutilsER.mejpto1 == defrec2))
                                    processResultMejPto(null, null, false, false);
                                else tim();
                            } else {
                                if ((isSignedIn()) && (reintentos < maxreint)) lMejPto();
                                else tim();
                            }
                        }
                    }
                });
    }

    /**
     * Step 9 fallback: the player's own one-suit best score from the public collection.
     */
    private void iMejPto() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_puntuacion_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> score) {
                        if (score != null)
                            processResultMejPto(null, score, false, true);
                        else {
                            // A null result is counted as a failure.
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


    /**
     * Step 8 handler for four-suit lost games. parper4 becomes pparper4 plus the leaderboard value
     * and is submitted when counts are pending. initcpu then reaches 9, where actualizacpu runs
     * the minrec3 bookkeeping before lMejPto starts.
     */
    private void processResultPP4(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
                                  AnnotatedData<LeaderboardScore> playerScore, boolean fromCentered, boolean fromPlayer) {
        try {
            if (initcpu == 8) {
                if ((scoresData == null) && (fromCentered)) {
                    if (fromPlayer) {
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
                    // The current value is kept so it can be restored when the entry belongs to
                    // someone else.
                    int ant = parper4;
                    if (leido != -1) parper4 = pparper4;
                    if (fromCentered) {
                        if (scoresData.get().getScores().getCount() > 0) {
                            if (!scoresData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                parper4 = ant;
                                if (isSignedIn()) iPP4();
                                scoresData.get().release();
                                return;
                            }
                            // Example: pparper4 at 3 and a leaderboard value of 70 give 73.
                            parper4 = (int) (pparper4 + scoresData.get().getScores().get(0).getRawScore());
                            if (leido == -1) leido = initcpu;
                        }
                    } else if (fromPlayer) {
                        if (playerScore.get() != null)
                            parper4 = (int) (pparper4 + playerScore.get().getRawScore());
                        if (leido == -1) leido = initcpu;
                    }

                    // Without a read, the total is sent only when it equals the pending count.
                    if ((pparcpu4 > 0) && (leido != -1 || parper4 == pparper4))
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_4palos_ER), parper4);
                            if (pparper4 > 0) {
                                pparper4 = 0;
                                guardrecords(false);
                            }
                        }
                    // Reaching 9 triggers the minrec3 branch, which also sets the win-count
                    // achievement steps.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejPto();
                }
            }
            if (fromCentered && scoresData != null) scoresData.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }


    /**
     * Restarts the current step with its player-centred load. Connected uses it to resume a chain
     * that is already under way. It does nothing when signed out or when initcpu is outside 0 to
     * 23.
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
     * Same dispatch as recactl, but with the current-player loads. MyTimerTask3 calls it from the
     * timer thread after resetting reintentos.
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

    // Schedules a retry; waits longer when no progress was made since the last attempt
    private void tim() {
        // Only one timer at a time; a call while one is pending only writes a log line.
        if (timer3 == null) {
            // No change in initcpu + initonl since the previous timed retry means the step made no
            // progress, so the wait grows to 61000 ms. Example: the first tim() at step 5 gives
            // 10000 and stores 5; a second one, still at step 5, gives 61000.
            if (((initcpu + initonl) == antinit))
                delay = 61000;
            else
                delay = 10000;
            antinit = (initcpu + initonl);
            Depuracion2("itim:" + initcpu + " " + initonl + " " + antinit+" "+delay, false);
            timer3 = new Timer();
            myTimerTask3 = new MyTimerTask3();
            // Delay and period are equal, but MyTimerTask3 cancels the timer after its first run.
            timer3.schedule(myTimerTask3, delay, delay);
        } else Depuracion2("timer3_nonull", false);
    }



    /**
     * Fetches the player's server row. doInBackground posts the id and display name and reads one
     * reply line; if it parses as a row, the server totals replace the local ones and the chain is
     * skipped. onPostExecute falls back to actualizacpu and, at step 0, to the leaderboard chain.
     */
    class getSQL extends AsyncTask<String,Void,String> {
        /**
         * Context for the achievement calls made in doInBackground; Connected passes this
         * activity.
         */
        private Context context;

        public getSQL(Context context){
            this.context=context;
        }


        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on a background thread. It returns the reply line, null for an empty reply, or an
         * "Exception2:" text when something throws.
         */
        @Override
        protected String doInBackground(String... params) {
            // The base address comes from the spideresp.servidor system property, with a built-in
            // default; the script name is appended.
            String link=System.getProperty("spideresp.servidor","https://www.solitaire-scores.example/php/")+"ER_GET.php";
            String data;
            BufferedReader bufferedReader;
            String result;
            HttpURLConnection connection=null;

            try {
                String usuario = params[0];
                // Both fields are form-encoded as UTF-8, giving a body like
                // username=abc&playername=Ann.
                String username = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(usuario, "UTF-8");
                data = username+"&" + URLEncoder.encode("playername","UTF-8") + "=" + URLEncoder.encode(cplayern,"UTF-8");
                Depuracion2("PG_sql_get_1:"+data,false);

                URL url = new URL(link);
                connection = (HttpURLConnection) url.openConnection();
                // setDoOutput(true), together with writing the body, makes HttpURLConnection send
                // a POST.
                connection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write( data );
                wr.flush();
                bufferedReader= new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                Depuracion2("PG_sql_w",false);
                String line;
                // Only the first line of the reply is read and parsed as JSON.
                line=bufferedReader.readLine();
                if(line!=null){
                    Depuracion2("PG_sql_line:"+line,false);
                    sb.append(line);
                }
                // A row already parsed in this session is not parsed again.
                if(line!=null && !sqldat){
                    JSONObject json_data = new JSONObject(sb.toString());
                    // The server totals overwrite the in-memory totals outright; actpendSQL below
                    // then adds the RecordsS_ values back on top.
                    npar2=json_data.getInt("PJ2");
                    pargan2=json_data.getInt("PG2");
                    parper2=json_data.getInt("PP2");
                    npar4=json_data.getInt("PJ4");
                    pargan4=json_data.getInt("PG4");
                    parper4=json_data.getInt("PP4");
                    npar1=json_data.getInt("PJ");
                    pargan1=json_data.getInt("PG");
                    parper1=json_data.getInt("PP");
                    mejtmp2=json_data.getInt("MejTmp2");
                    pertmp2=json_data.getInt("PerTmp2");
                    mejmov2=json_data.getInt("MejMov2");
                    permov2=json_data.getInt("PerMov2");
                    mejtmp4=json_data.getInt("MejTmp4");
                    pertmp4=json_data.getInt("PerTmp4");
                    mejmov4=json_data.getInt("MejMov4");
                    permov4=json_data.getInt("PerMov4");
                    mejtmp1=json_data.getInt("MejTmp");
                    pertmp1=json_data.getInt("PerTmp");
                    mejmov1=json_data.getInt("MejMov");
                    permov1=json_data.getInt("PerMov");
                    mejpto1=json_data.getInt("MejPto");
                    mejpto2=json_data.getInt("MejPto2");
                    mejpto4=json_data.getInt("MejPto4");
                    // A missing key makes getInt or getString throw, which lands in the catch
                    // block and leaves sqldat false.
                    String usuario2=json_data.getString("Usuario");

                    if(!usuario2.equals(cplayer)){
                        cplayer2=usuario2;
                    }
                    // Marks the row as found and moves initcpu to numrec. recactl has no branch at
                    // numrec, and each handler checks for its own step, so the leaderboard chain
                    // does not run.
                    sqldat=true;
                    initcpu=numrec;
                    // Runs on this background thread and may start actSQL with the merged totals.
                    actpendSQL();
                    if (isSignedIn()) {
                        // Achievements are recomputed from the adopted totals, using the same
                        // limits as actualizacpu and the best-time and best-moves handlers.
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).setStepsImmediate(getString(R.string.achievement_ganar_200_partidas_ER), pargan1+pargan2+pargan4);
                        // Example: npar1 at 150 gives a bar of 75, so pargan1 at 76 unlocks it and
                        // 75 does not.
                        if(npar1>=100 && pargan1>npar1/2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_en_partidas_1palo_ER));
                        if(npar2>=100 && pargan2>npar2/4) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_en_partidas_2palos_ER));
                        if(npar4>=100 && pargan4>npar4/10) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_en_partidas_4palos_ER));
                        if(mejtmp1<=300 && mejtmp1!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_cinco_minutos_1palo_ER));
                        if(mejtmp1<=180 && mejtmp1!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos_1palo_ER));
                        if(mejmov1<=100 && mejmov1!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_1palo_ER));
                        if(mejmov1<=75 && mejmov1!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_75_movimientos_1palo_ER));
                        if(mejtmp2<=480 && mejtmp2!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_ocho_minutos_2palos_ER));
                        if(mejtmp2<=240 && mejtmp2!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_cuatro_minutos_2palos_ER));
                        if(mejmov2<=100 && mejmov2!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_2palos_ER));
                        if(mejmov2<=75 && mejmov2!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_75_movimientos_2palos_ER));
                        if(mejtmp4<=300 && mejtmp4!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_cinco_minutos_4palos_ER));
                        if(mejtmp4<=600 && mejtmp4!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_diez_minutos_4palos_ER));
                        if(mejmov4<=100 && mejmov4!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_4palos_ER));
                        if(mejmov4<=75 && mejmov4!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_75_movimientos_4palos_ER));
                    }
                    // actualizacpu touches the games client and preferences, so it is posted to
                    // the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            actualizacpu();
                        }
                    });
                    bufferedReader.close();
                    result=sb.toString();
                } else{
                    bufferedReader.close();
                    result=null;
                }
            } catch(Exception e) {
                sqldat=false;
                result="Exception2: " + e.getMessage();
            }finally{
                // The connection is closed on both the success and the failure path.
                if(connection!=null) connection.disconnect();
            }
            return result;
        }

        /**
         * Runs on the main thread after doInBackground, where runOnUiThread executes its Runnable
         * at once.
         */
        @Override
        protected void onPostExecute(String result) {
            Depuracion2("PG_sql_get2:"+result+" "+sqldat,false);
            // No row was adopted, so the local state decides what happens next.
            if(!sqldat){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        actualizacpu();
                    }
                });
                // Before the first step, this starts the chain; with initcpu above 0 no load is
                // started here.
                if(initcpu==0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                lPJ();
                            }catch(SecurityException ignored){
                                desconectabotones();
                            }
                        }
                    });
                }
            }

        }


    }

    /**
     * Inserts a new server row from the current totals. doInBackground posts the player id,
     * display name, a VC field and 24 statistics and returns the first reply line; onPostExecute
     * treats the reply "1" as success.
     */
    class guardSQL extends AsyncTask<String, Void, String> {
        // proceso de grabación de información local -> SQL
        // necesidad: id de jugador.
        // modo: INSERT
        public guardSQL(){
        }

        @Override
        protected void onPreExecute() {}

        /**
         * Runs on a background thread and builds the body from the static fields as they are at
         * that moment.
         */
        @Override
        protected String doInBackground(String... args) {
            HttpURLConnection conn = null;

            try{
                String cplayerF=args[0];
                // An empty id means no player, so the error text is returned without sending any
                // request.
                if (cplayerF.equals("")){
                    Depuracion2("Error_cplayer",false);
                    return "Error_cplayer";
                }

                String data = URLEncoder.encode("username", "UTF-8")
                        + "=" + URLEncoder.encode(cplayerF, "UTF-8");

                data += "&"+URLEncoder.encode("playername", "UTF-8")
                        + "=" + URLEncoder.encode(cplayern, "UTF-8");
                // VC is the appcode string resource with 10 appended.
                data += "&"+URLEncoder.encode("VC", "UTF-8")
                        + "=" + URLEncoder.encode(getString(R.string.appcode)+"10", "UTF-8");

                //partidas jugadas modo 1, 2 y 4
                data += "&"+URLEncoder.encode("PJ2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(npar2), "UTF-8");
                //partidas ganadas modo 1, 2 y 4
                data += "&"+URLEncoder.encode("PG2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(pargan2), "UTF-8");
                //partidas perdidas modo 1, 2 y 4
                data += "&"+URLEncoder.encode("PP2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(parper2), "UTF-8");

                data += "&"+URLEncoder.encode("PJ4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(npar4), "UTF-8");
                data += "&"+URLEncoder.encode("PG4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(pargan4), "UTF-8");
                data += "&"+URLEncoder.encode("PP4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(parper4), "UTF-8");

                data += "&"+URLEncoder.encode("PJ", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(npar1), "UTF-8");
                data += "&"+URLEncoder.encode("PG", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(pargan1), "UTF-8");
                data += "&"+URLEncoder.encode("PP", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(parper1), "UTF-8");

                // Unknown best and worst values are sent as -1, the defrec2 sentinel.
                data += "&"+URLEncoder.encode("MejTmp2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejtmp2), "UTF-8");
                data += "&"+URLEncoder.encode("PerTmp2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(pertmp2), "UTF-8");

                // Mejor puntuación en numero de movimientos
                data += "&"+URLEncoder.encode("MejMov2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejmov2), "UTF-8");
                data += "&"+URLEncoder.encode("PerMov2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(permov2), "UTF-8");

                data += "&"+URLEncoder.encode("MejTmp4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejtmp4), "UTF-8");
                data += "&"+URLEncoder.encode("PerTmp4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(pertmp4), "UTF-8");

                data += "&"+URLEncoder.encode("MejMov4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejmov4), "UTF-8");
                data += "&"+URLEncoder.encode("PerMov4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(permov4), "UTF-8");

                data += "&"+URLEncoder.encode("MejTmp", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejtmp1), "UTF-8");
                data += "&"+URLEncoder.encode("PerTmp", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(pertmp1), "UTF-8");

                data += "&"+URLEncoder.encode("MejMov", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejmov1), "UTF-8");
                data += "&"+URLEncoder.encode("PerMov", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(permov1), "UTF-8");

                data += "&"+URLEncoder.encode("MejPto", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejpto1), "UTF-8");
                data += "&"+URLEncoder.encode("MejPto2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejpto2), "UTF-8");
                data += "&"+URLEncoder.encode("MejPto4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejpto4), "UTF-8");


                Depuracion2("PG_sql_g1:"+data,false);

                // Same configurable base address as getSQL, with a different built-in default.
                URL url = new URL(System.getProperty("spideresp.servidor","https://www.records-server.example/php/")+"ER_INS.php");
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write( data );
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // Only the first reply line is kept.
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                reader.close();

                // An empty reply yields an empty string, which onPostExecute treats as failure.
                return sb.toString();
            } catch (Exception ex){
                // Exceptions become a text result, so onPostExecute never sees null from this
                // task.
                return "Exception2: " + ex.getMessage();
            } finally {
                if(conn != null) {
                    conn.disconnect();
                }
            }

        }

        /**
         * Runs on the main thread with the reply or error text.
         */
        @Override
        protected void onPostExecute(String result) {
            Depuracion2("PG_sql_g2:"+result,false);
            // Only the exact reply "1" counts as success. Error strings and exception text leave
            // the sp values in place for the next upload.
            if (result.equals("1")){
                Depuracion2("PG_sql_g_ok:"+result,false);

                // Counters go back to defrec and best/worst values to defrec2, so actpendSQL will
                // not add them a second time.
                spnpar1=defrec;
                sppargan1=defrec;
                spparper1=defrec;
                spmejpto1=defrec2;
                spmejtmp1=defrec2;
                spmejmov1=defrec2;
                sppertmp1=defrec2;
                sppermov1=defrec2;

                spnpar2=defrec;
                sppargan2=defrec;
                spparper2=defrec;
                spmejpto2=defrec2;
                spmejtmp2=defrec2;
                spmejmov2=defrec2;
                sppertmp2=defrec2;
                sppermov2=defrec2;

                spnpar4=defrec;
                sppargan4=defrec;
                spparper4=defrec;
                spmejpto4=defrec2;
                spmejtmp4=defrec2;
                spmejmov4=defrec2;
                sppertmp4=defrec2;
                sppermov4=defrec2;

                // Saves the reset values locally; upd is false, so no new upload starts.
                guardrecords(false);
            }

        }
    }

    /**
     * Updates the existing server row with the same 24 statistics as guardSQL, plus a username2
     * field. On reply "1" it resets the sp values and, once the chain has finished, pushes the
     * pending values to the leaderboards.
     */
    class actSQL extends AsyncTask<String, Void, String> {
        public actSQL(){
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... args) {
            HttpURLConnection conn = null;
            // Stays empty unless cplayer2 is set.
            String username2 = "";

            try{
                String cplayerF=args[0];

                // An empty id means no player, so nothing is sent.
                if (cplayerF.equals("")){
                    Depuracion2("Error_cplayer_upd",false);
                    return "Error_cplayer_upd";

                }

                // con cplayer2 se envía éste como usuario y cplayer como username2
                if (!cplayer2.equals("")) {
                    cplayerF = cplayer2;
                    username2 = cplayer;
                }

                String data = URLEncoder.encode("username", "UTF-8")
                        + "=" + URLEncoder.encode(cplayerF, "UTF-8");
                data += "&"+URLEncoder.encode("playername", "UTF-8")
                        + "=" + URLEncoder.encode(cplayern, "UTF-8");
                // The field is appended even when empty.
                data += "&"+URLEncoder.encode("username2", "UTF-8")
                        + "=" + URLEncoder.encode(username2, "UTF-8");
                data += "&"+URLEncoder.encode("VC", "UTF-8")
                        + "=" + URLEncoder.encode(getString(R.string.appcode)+"10", "UTF-8");
                //partidas jugadas modo 1, 2 y 4
                data += "&"+URLEncoder.encode("PJ2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(npar2), "UTF-8");
                //partidas ganadas modo 1, 2 y 4
                data += "&"+URLEncoder.encode("PG2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(pargan2), "UTF-8");
                //partidas perdidas modo 1, 2 y 4
                data += "&"+URLEncoder.encode("PP2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(parper2), "UTF-8");

                data += "&"+URLEncoder.encode("PJ4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(npar4), "UTF-8");
                data += "&"+URLEncoder.encode("PG4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(pargan4), "UTF-8");
                data += "&"+URLEncoder.encode("PP4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(parper4), "UTF-8");

                data += "&"+URLEncoder.encode("PJ", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(npar1), "UTF-8");
                data += "&"+URLEncoder.encode("PG", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(pargan1), "UTF-8");
                data += "&"+URLEncoder.encode("PP", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(parper1), "UTF-8");

                data += "&"+URLEncoder.encode("MejTmp2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejtmp2), "UTF-8");
                data += "&"+URLEncoder.encode("PerTmp2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(pertmp2), "UTF-8");

                // Mejor puntuación en numero de movimientos
                data += "&"+URLEncoder.encode("MejMov2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejmov2), "UTF-8");
                data += "&"+URLEncoder.encode("PerMov2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(permov2), "UTF-8");

                data += "&"+URLEncoder.encode("MejTmp4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejtmp4), "UTF-8");
                data += "&"+URLEncoder.encode("PerTmp4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(pertmp4), "UTF-8");

                data += "&"+URLEncoder.encode("MejMov4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejmov4), "UTF-8");
                data += "&"+URLEncoder.encode("PerMov4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(permov4), "UTF-8");

                data += "&"+URLEncoder.encode("MejTmp", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejtmp1), "UTF-8");
                data += "&"+URLEncoder.encode("PerTmp", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(pertmp1), "UTF-8");

                data += "&"+URLEncoder.encode("MejMov", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejmov1), "UTF-8");
                data += "&"+URLEncoder.encode("PerMov", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(permov1), "UTF-8");

                data += "&"+URLEncoder.encode("MejPto", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejpto1), "UTF-8");
                data += "&"+URLEncoder.encode("MejPto2", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejpto2), "UTF-8");
                data += "&"+URLEncoder.encode("MejPto4", "UTF-8")
                        + "=" + URLEncoder.encode(Long.toString(mejpto4), "UTF-8");


                Depuracion2("PG_sql_act1:"+data,false);

                // Same base address setting as guardSQL, with the update script name appended.
                URL url = new URL(System.getProperty("spideresp.servidor","https://www.records-server.example/php/")+"ER_UPD.php");
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write( data );
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                reader.close();

                // Like guardSQL, only the first reply line is returned.
                return sb.toString();
            } catch (Exception ex){
                return "Exception2: " + ex.getMessage();
            } finally {
                if(conn != null) {
                    conn.disconnect();
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {

            Depuracion2("PG_sql_act:"+result,false);
            // Only the exact reply "1" resets the sp values; any other text leaves them for a
            // later upload.
            if (result.equals("1")){
                Depuracion2("PG_sql_act_ok:"+result,false);

                // These reset values match the defaults cargarecords uses for missing RecordsS_
                // keys.
                spnpar1=defrec;
                sppargan1=defrec;
                spparper1=defrec;
                spmejpto1=defrec2;
                spmejtmp1=defrec2;
                spmejmov1=defrec2;
                sppertmp1=defrec2;
                sppermov1=defrec2;

                spnpar2=defrec;
                sppargan2=defrec;
                spparper2=defrec;
                spmejpto2=defrec2;
                spmejtmp2=defrec2;
                spmejmov2=defrec2;
                sppertmp2=defrec2;
                sppermov2=defrec2;

                spnpar4=defrec;
                sppargan4=defrec;
                spparper4=defrec;
                spmejpto4=defrec2;
                spmejtmp4=defrec2;
                spmejmov4=defrec2;
                sppertmp4=defrec2;
                sppermov4=defrec2;

                // At numrec the pending values also go to the leaderboards. Mid-chain they stay
                // for the step handlers, which submit them one by one.
                if (initcpu==numrec){
                    actpend1();
                    actpend2();
                    actpend3();
                }

                // Saves locally with upd false, so this success does not trigger another upload.
                guardrecords(false);
            }
        }
    }
}
