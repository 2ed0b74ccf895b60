/*
 * Exercises recordutilsER, whose records and sync state sit in static fields, against a local
 * RecordsServer whose base address goes into the "spideresp.servidor" system property. Games
 * results are checked through the static scores, unlocked and steps collections of the games
 * client classes. Records are kept in "SpiderEsp" under a player-id prefix plus "Records",
 * "RecordsP" for values pending for the boards, or "RecordsS" for values pending for the server.
 * The sync is a chain of stages counted by initcpu up to numrec and advanced by actualizacpu, with
 * leido marking that a pass read something. Each test resets the statics first, then cancels
 * timer3 and stops the server.
 */
package com.selbeno.spideresp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import records.RecordsServer;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * The local player's id is used as cplayer, as the preferences key prefix and as the server
     * row key.
     */
    static final String ME = PlayersClient.LOCAL.getPlayerId();
    RecordsServer server;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SpiderEsp", 0);
    }

    static GoogleSignInClient account() {
        return GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    static String lb(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static boolean unlocked(int id) {
        return AchievementsClient.unlocked.contains(lb(id));
    }

    /**
     * Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each time so
     * results posted by background tasks are delivered. A last idle and assert make a timeout fail
     * instead of letting the test go on.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The activity started with no account, so nothing syncs; signed in again afterwards. */
    static recordutilsER quiet() {
        // With no account at start, the new activity has nothing to sync.
        account().signOut();
        recordutilsER a = Robolectric.buildActivity(recordutilsER.class).setup().get();
        // Signing in again afterwards lets later calls on this activity use the games clients.
        account().silentSignIn();
        return a;
    }

    /**
     * Static state outlives each activity and test, so each test starts from stage 0, no read yet
     * (leido -1), the friends collection, empty player ids, zero periodic counters and empty score
     * and achievement maps.
     */
    @Before
    public void reset() throws Exception {
        server = new RecordsServer(0);
        // The activity's requests go to this server, which is why the tests can check server.rows
        // for uploaded records.
        System.setProperty("spideresp.servidor", server.base());
        recordutilsER.initcpu = 0;
        recordutilsER.initonl = 0;
        recordutilsER.leido = -1;
        recordutilsER.collection = LeaderboardVariant.COLLECTION_FRIENDS;
        recordutilsER.cplayer = recordutilsER.cplayer2 = recordutilsER.cplayern = "";
        recordutilsER.anpar1 = recordutilsER.anpar2 = recordutilsER.anpar4 = 0;
        LeaderboardsClient.scores.clear();
        AchievementsClient.unlocked.clear();
        AchievementsClient.steps.clear();
        account().silentSignIn();
    }

    /**
     * timer3 is static and can still be scheduled, so it is cancelled to keep a retry from firing
     * into the next test.
     */
    @After
    public void stop() {
        if (recordutilsER.timer3 != null) recordutilsER.timer3.cancel();
        recordutilsER.timer3 = null;
        server.stop();
    }

    /**
     * Signed out, the activity loads records under the empty prefix, and an unset best time reads
     * as -1. A pause saves under the current cplayer, so after cplayer becomes "P1" the main,
     * pending and server-pending values all get the "P1" prefix.
     */
    @Test
    public void recordsLoadedOnStartAndSavedOnPause() {
        account().signOut();
        prefs().edit().putInt("Records_Npartidas1", 7).putInt("RecordsP_Npartidas1", 2).putInt("RecordsS_mejtmp2", 90).commit();
        ActivityController<recordutilsER> c = Robolectric.buildActivity(recordutilsER.class).setup();
        assertEquals(7, recordutilsER.npar1);
        assertEquals(2, recordutilsER.pnpar1);
        assertEquals(90, recordutilsER.spmejtmp2);
        assertEquals(-1, recordutilsER.mejtmp2);
        recordutilsER.npar1 = 9;
        c.pause();
        assertEquals(9, prefs().getInt("Records_Npartidas1", 0));
        assertFalse(prefs().contains("P1Records_Npartidas1"));
        recordutilsER.cplayer = "P1";
        c.resume().pause();
        assertEquals(9, prefs().getInt("P1Records_Npartidas1", 0));
        assertEquals(2, prefs().getInt("P1RecordsP_Npartidas1", 0));
        assertEquals(90, prefs().getInt("P1RecordsS_mejtmp2", 0));
    }

    /**
     * The main records load from the "A" keys on every call (npar1 10). With stored cplayer "A",
     * the pending values in memory stay 1 and 0. Once the stored player is "B", they are replaced
     * by the stored 4 and 6.
     */
    @Test
    public void pendingSetsReloadOnlyOnAChangeOfPlayer() {
        recordutilsER a = quiet();
        prefs().edit().putInt("ARecords_Npartidas1", 10).putInt("ARecordsP_Npartidas1", 4).putInt("ARecordsS_Npartidas1", 6).commit();
        recordutilsER.pnpar1 = 1;
        recordutilsER.spnpar1 = 0;
        a.cargarecords(prefs(), "A", false);
        assertEquals(10, recordutilsER.npar1);
        assertEquals(1, recordutilsER.pnpar1);
        prefs().edit().putString("cplayer", "A").commit();
        a.cargarecords(prefs(), "A", false);
        assertEquals(1, recordutilsER.pnpar1);
        assertEquals(0, recordutilsER.spnpar1);
        prefs().edit().putString("cplayer", "B").commit();
        a.cargarecords(prefs(), "A", false);
        assertEquals(4, recordutilsER.pnpar1);
        assertEquals(6, recordutilsER.spnpar1);
    }

    /**
     * Fills every server field, with "0" for names of up to three characters and "-1" for longer
     * ones, then applies name/value pairs. For example, row("PJ","5") gives PJ "5" and MejTmp
     * "-1". An odd argument count throws.
     */
    static Map<String, String> row(String... values) {
        Map<String, String> row = new HashMap<>();
        for (String f : RecordsServer.FIELDS) row.put(f, f.length() <= 3 ? "0" : "-1");
        for (int i = 0; i < values.length; i += 2) row.put(values[i], values[i + 1]);
        return row;
    }

    /**
     * Signed in, the start connects as the local player, shown as "Jugador local", stores its id
     * as cplayer and loads 5 games from its server row. The chain then ends with initcpu at
     * numrec.
     */
    @Test
    public void connectsAsTheLocalPlayerAndLoadsItsStoredRecords() throws Exception {
        server.rows.put(ME, row("PJ", "5", "PG", "3", "PP", "2"));
        recordutilsER a = Robolectric.buildActivity(recordutilsER.class).setup().get();
        waitFor(() -> a.sqldat);
        assertEquals(ME, recordutilsER.cplayer);
        assertEquals("Jugador local", recordutilsER.cplayern);
        assertEquals(ME, prefs().getString("cplayer", ""));
        assertEquals(5, recordutilsER.npar1);
        assertEquals(recordutilsER.numrec, recordutilsER.initcpu);
        assertTrue(a.conectado);
    }

    /**
     * Signed out with initcpu 0, no sign-in happens. Once initcpu is 5, a new activity signs in
     * silently and connects.
     */
    @Test
    public void signsInSilentlyOnceTheSyncHasStarted() throws Exception {
        account().signOut();
        recordutilsER idle = Robolectric.buildActivity(recordutilsER.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(idle));

        recordutilsER.initcpu = 5;
        recordutilsER a = Robolectric.buildActivity(recordutilsER.class).setup().get();
        waitFor(() -> a.conectado);
        assertTrue(a.isSignedIn());
    }

    /** A records activity whose games session is lost at the first stage's update. */
    public static class Denied extends recordutilsER {
        /**
         * Depuracion2 receives stage messages, and this override throws on "act:1". The activity
         * then signs out with initcpu left at 1.
         */
        @Override
        protected void Depuracion2(String cad, boolean show) {
            if (cad.equals("act:1")) throw new SecurityException(cad);
        }
    }

    @Test
    public void aSecurityExceptionSignsOut() throws Exception {
        Denied a = Robolectric.buildActivity(Denied.class).setup().get();
        waitFor(() -> !a.isSignedIn());
        assertEquals(1, recordutilsER.initcpu);
    }

    /**
     * The board holds 40 played, 25 won, 17 lost and a best score of 800. Pending values are 2
     * games, best time 170, 80 moves and a best score of 700.
     */
    @Test
    public void syncRunsTheChainSubmitsAndClearsPendingValues() throws Exception {
        LeaderboardsClient board = new LeaderboardsClient(RuntimeEnvironment.getApplication());
        board.submitScore(lb(R.string.leaderboard_partidas_jugadas_1palo_ER), 40);
        board.submitScore(lb(R.string.leaderboard_partidas_ganadas_1palo_ER), 25);
        board.submitScore(lb(R.string.leaderboard_partidas_perdidas_1palo_ER), 17);
        board.submitScore(lb(R.string.leaderboard_mejor_puntuacion_4palos_ER), 800);
        prefs().edit().putInt("RecordsP_Npartidas1", 2).putInt("RecordsP_mejtmp1", 170).putInt("RecordsP_mejmov4", 80)
                .putInt("RecordsP_mejpto4", 700).commit();

        Robolectric.buildActivity(recordutilsER.class).setup();
        // The test waits for the server row, the cleared server-pending count and the finished
        // chain.
        waitFor(() -> server.rows.containsKey(ME) && recordutilsER.spnpar1 == 0 && recordutilsER.initcpu == recordutilsER.numrec);

        // The friends collection was refused, so the public one served every stage.
        assertEquals(LeaderboardVariant.COLLECTION_PUBLIC, recordutilsER.collection);
        Map<String, Long> s = LeaderboardsClient.scores;
        assertEquals(42, (long) s.get(lb(R.string.leaderboard_partidas_jugadas_1palo_ER)));
        // 40 on the board plus 2 pending gives the submitted and stored 42, and the pending count
        // drops to 0 both in memory and in the preferences.
        assertEquals(42, recordutilsER.npar1);
        assertEquals(0, recordutilsER.pnpar1);
        assertEquals(0, prefs().getInt("RecordsP_Npartidas1", -5));
        assertEquals(170, (long) s.get(lb(R.string.leaderboard_mejor_tiempo_1palo_ER)));
        assertEquals(170, recordutilsER.mejtmp1);
        assertEquals(80, (long) s.get(lb(R.string.leaderboard_menos_movimientos_4palos_ER)));
        // ANDing two ints gives -1 only when both are -1, so both pending values were cleared.
        assertEquals(-1, recordutilsER.pmejtmp1 & recordutilsER.pmejmov4);
        // A worse pending best score, sent by the periodic update before its stage read the board, is kept out.
        assertEquals(800, (long) s.get(lb(R.string.leaderboard_mejor_puntuacion_4palos_ER)));
        assertEquals(800, recordutilsER.mejpto4);
        // A best time of 170 unlocks both time achievements. 80 moves unlocks the under-100 one
        // but not the under-75 one, and the 200-wins achievement takes the board's 25 wins as
        // steps.
        assertTrue(unlocked(R.string.achievement_menos_de_cinco_minutos_1palo_ER) && unlocked(R.string.achievement_menos_de_tres_minutos_1palo_ER));
        assertTrue(unlocked(R.string.achievement_menos_de_100_movimientos_4palos_ER));
        assertFalse(unlocked(R.string.achievement_menos_de_75_movimientos_4palos_ER));
        assertEquals(25, (int) AchievementsClient.steps.get(lb(R.string.achievement_ganar_200_partidas_ER)));
        // The end of the chain flushed and uploaded the records.
        assertEquals("42", server.rows.get(ME).get("PJ"));
        assertEquals("800", server.rows.get(ME).get("MejPto4"));
    }

    /**
     * Without a network, stages 0 to 2 fail with no data and move on. Stage 3 has 5 stored games,
     * so it waits on timer3 with initcpu at 3.
     */
    @Test
    public void withNoNetworkAStageWithAKnownCountWaitsForTheTimedRetry() throws Exception {
        // Stages 0 to 2 know no count, so the no-data failure moves them on; stage 3 knows 5 games.
        prefs().edit().putInt(ME + "Records_Npartidas2", 5).commit();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(recordutilsER.class).setup();
        waitFor(() -> recordutilsER.timer3 != null);
        assertEquals(3, recordutilsER.initcpu);
        // The timed retry's own-score load fails too; the network is back for the load that retries it.
        for (int i = 0; i < 2000 && recordutilsER.timer3 != null; i++) Thread.sleep(10);
        shadowOf(cm).setActiveNetworkInfo(network);
        waitFor(() -> recordutilsER.initcpu > 3);
    }

    @Test
    public void stagesMergeBoardAndPendingValues() throws Exception {
        // Nothing is read before stage 9, so the pending values are still there when their stages merge them.
        LeaderboardsClient board = new LeaderboardsClient(RuntimeEnvironment.getApplication());
        board.submitScore(lb(R.string.leaderboard_mejor_puntuacion_1palo_ER), 500);
        board.submitScore(lb(R.string.leaderboard_mejor_tiempo_1palo_ER), 150);
        board.submitScore(lb(R.string.leaderboard_peor_tiempo_1palo_ER), 900);
        board.submitScore(lb(R.string.leaderboard_mejor_tiempo_2palos_ER), 200);
        board.submitScore(lb(R.string.leaderboard_menos_movimientos_2palos_ER), 120);
        board.submitScore(lb(R.string.leaderboard_mas_movimientos_4palos_ER), 300);
        prefs().edit().putInt("RecordsP_mejpto1", 300).putInt("RecordsP_mejtmp1", 170).putInt("RecordsP_pertmp1", 600)
                .putInt("RecordsP_mejmov2", 90).putInt("RecordsP_permov4", 350).commit();

        // Background work from AsyncTask is held until runAll, and the main looper is then stepped
        // one task at a time, so nothing runs out of order before stage 9 reads.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Robolectric.buildActivity(recordutilsER.class).setup();
        background.runAll();
        // Step the main thread until the first pass ends: having read at stage 9, it starts again.
        for (int i = 0; i < 5000 && recordutilsER.leido != 0; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(0, recordutilsER.leido);
        assertEquals(0, recordutilsER.initcpu);
        // Higher best score and worst values, lower best time and moves.
        assertEquals(500, recordutilsER.mejpto1);
        assertEquals(900, recordutilsER.pertmp1);
        assertEquals(150, recordutilsER.mejtmp1);
        assertEquals(90, recordutilsER.mejmov2);
        assertEquals(350, recordutilsER.permov4);
        // No pending value (defrec2): the board's value is taken and nothing is submitted.
        assertEquals(200, recordutilsER.mejtmp2);
        assertFalse(LeaderboardsClient.scores.containsKey(lb(R.string.leaderboard_peor_tiempo_2palos_ER)));
        Map<String, Long> s = LeaderboardsClient.scores;
        assertEquals(500, (long) s.get(lb(R.string.leaderboard_mejor_puntuacion_1palo_ER)));
        assertEquals(90, (long) s.get(lb(R.string.leaderboard_menos_movimientos_2palos_ER)));
        // The AND equals -1 only if all five pending values were reset to -1.
        assertEquals(-1, recordutilsER.pmejpto1 & recordutilsER.pmejtmp1 & recordutilsER.ppertmp1 & recordutilsER.pmejmov2 & recordutilsER.ppermov4);
        assertTrue(unlocked(R.string.achievement_menos_de_cinco_minutos_1palo_ER) && unlocked(R.string.achievement_menos_de_tres_minutos_1palo_ER));
        assertTrue(unlocked(R.string.achievement_menos_de_ocho_minutos_2palos_ER) && unlocked(R.string.achievement_menos_de_cuatro_minutos_2palos_ER));
        assertTrue(unlocked(R.string.achievement_menos_de_100_movimientos_2palos_ER));
        assertFalse(unlocked(R.string.achievement_menos_de_75_movimientos_2palos_ER));
    }

    /**
     * At the first variant's stage, npar1 becomes won plus lost, 100, and is submitted with the
     * pending count cleared. 50 won of 100 leaves the win achievement locked, and 51 unlocks it.
     */
    @Test
    public void periodicUpdateAtEachVariantStage() {
        recordutilsER a = quiet();
        recordutilsER.leido = 0;
        recordutilsER.initcpu = recordutilsER.minrec1;
        recordutilsER.pargan1 = 50;
        recordutilsER.parper1 = 50;
        recordutilsER.anpar1 = 90;
        a.actualizacpu();
        assertEquals(100, recordutilsER.npar1);
        assertEquals(0, recordutilsER.pnpar1);
        assertEquals(100, (long) LeaderboardsClient.scores.get(lb(R.string.leaderboard_partidas_jugadas_1palo_ER)));
        assertFalse(unlocked(R.string.achievement_ganar_en_partidas_1palo_ER));
        recordutilsER.pargan1 = 51;
        recordutilsER.parper1 = 49;
        a.actualizacpu();
        assertTrue(unlocked(R.string.achievement_ganar_en_partidas_1palo_ER));

        // For two suits, 26 won of 99 games leaves the achievement locked, and 26 of 100 unlocks
        // it.
        recordutilsER.initcpu = recordutilsER.minrec2;
        recordutilsER.pargan2 = 26;
        recordutilsER.parper2 = 73;
        a.actualizacpu();
        assertFalse(unlocked(R.string.achievement_ganar_en_partidas_2palos_ER));
        recordutilsER.parper2 = 74;
        a.actualizacpu();
        assertTrue(unlocked(R.string.achievement_ganar_en_partidas_2palos_ER));

        recordutilsER.initcpu = recordutilsER.minrec3;
        recordutilsER.pargan4 = 16;
        recordutilsER.parper4 = 134;
        a.actualizacpu();
        assertTrue(unlocked(R.string.achievement_ganar_en_partidas_4palos_ER));
        // The 200-wins steps are the won games summed over the three variants: 51 + 26 + 16 = 93.
        assertEquals(51 + 26 + 16, (int) AchievementsClient.steps.get(lb(R.string.achievement_ganar_200_partidas_ER)));
    }

    /**
     * At stage numrec, actualizacpu reloads the records under cplayer, giving 33 from the "P1"
     * keys. With leido set to 4 the chain restarts at stage 0 and leido returns to 0.
     */
    @Test
    public void endOfTheChainReloadsOrRestarts() {
        recordutilsER a = quiet();
        recordutilsER.cplayer = "P1";
        prefs().edit().putInt("P1Records_Npartidas1", 33).commit();
        recordutilsER.initcpu = recordutilsER.numrec;
        a.actualizacpu();
        assertEquals(33, recordutilsER.npar1);

        recordutilsER.leido = 4;
        a.actualizacpu();
        assertEquals(0, recordutilsER.initcpu);
        assertEquals(0, recordutilsER.leido);
    }

    @Test
    public void recordsServerExchange() throws Exception {
        recordutilsER a = quiet();
        recordutilsER.spnpar1 = 2;
        recordutilsER.spmejtmp1 = 250;
        recordutilsER.spmejpto1 = 600;
        // With an empty cplayer the upload returns "Error_cplayer" and writes no row.
        assertEquals("Error_cplayer", a.new guardSQL().execute("").get(5, TimeUnit.SECONDS));
        assertTrue(server.rows.isEmpty());

        server.rows.put("P1", row("PJ", "10", "PG", "6", "PP", "4", "MejTmp", "300", "MejPto", "700"));
        recordutilsER.cplayer = "P1";
        // The chain is marked finished before the download, and get(5 s) blocks until the
        // background part ends, while idling delivers the result.
        recordutilsER.initcpu = recordutilsER.numrec;
        a.new getSQL(a).execute("P1").get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.sqldat);
        // The download merges the server-pending values: played 10 + 2 = 12, best time min(300,
        // 250) = 250 and best score max(700, 600) = 700.
        assertEquals(12, recordutilsER.npar1);
        assertEquals(250, recordutilsER.mejtmp1);
        assertEquals(700, recordutilsER.mejpto1);
        // A following upload clears the server-pending values in memory and in the "P1" keys and
        // writes 12 and 250 to the server row.
        waitFor(() -> recordutilsER.spnpar1 == 0);
        assertEquals(-1, recordutilsER.spmejtmp1);
        assertEquals(0, prefs().getInt("P1RecordsS_Npartidas1", -5));
        assertEquals("12", server.rows.get("P1").get("PJ"));
        assertEquals("250", server.rows.get("P1").get("MejTmp"));
    }
}
