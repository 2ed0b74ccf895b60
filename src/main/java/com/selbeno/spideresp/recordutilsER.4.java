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
 * Syncs the one-suit and two-suit records of this mode with Play Games leaderboards, one stage at
 * a time. Each stage loads a score, compares it with the pending local record, submits if needed,
 * then starts the next stage.
 */
public class recordutilsER extends recordutils {

    /**
     * Static, so the switch to the public collection in the failure handlers stays in effect for
     * every later load, in every stage.
     */
    static int collection = 3;
    static String cplayer = "";
    /**
     * Stage counter for the leaderboard sync. Each processResult method acts only when this equals
     * its own number (9, 11 or 12), then increments it and starts the next stage's load.
     */
    static int initcpu;
    /**
     * Stays -1 until some stage has read a score. It is then set once, to that stage's initcpu. It
     * gates the achievements and lets a pending record be submitted.
     */
    static int leido = -1;
    public static int maxreint = 3;
    static int mejmov1;
    static int mejpto1;
    static int mejpto2;
    static int mejtmp1;
    static int permov1;
    static int pertmp1;
    static int pmejmov1;
    static int pmejpto1;
    static int ppertmp1;
    /**
     * One retry counter shared by every stage and by both load kinds. Attempts used by an earlier
     * stage count against maxreint in later ones.
     */
    int reintentos;
    /**
     * Sentinel for "no pending local record" or "no value known". It is compared against both the
     * p-prefixed pending values and the best values.
     */
    int defrec2=-1;


    /**
     * Loads the player-centered page (one entry, forced reload) of the most-moves one-suit
     * leaderboard for the stage after 12. Retries stop at maxreint and then fall back to tim().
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
                            // This retry does not increment reintentos, so the switch of
                            // collection costs no attempt.
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn())
                                lPerMov();
                        }
                        else
                        {
                            reintentos++;
                            // 26504: no data, after the last retry
                            if ((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)){
                                    Depuracion2("nodata:"+initcpu,false);
                                    // The stage is finished with no server data only while no
                                    // value is known. If permov1 is already set, nothing further
                                    // is called here.
                                    if (isSignedIn())
                                        if (permov1==defrec2)
                                            processResultPerMov(null,null,false,false);
                            }
                            else {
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
     * Fetches only the current player's own most-moves score from the public collection. It is
     * used when the player-centered page starts with someone else.
     */
    private void iPerMov() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mas_movimientos_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        // A null result is treated like a failure and uses up an attempt.
                        if (leaderboardScoreAnnotatedData!=null)
                        processResultPerMov(null,leaderboardScoreAnnotatedData,false,true);
                        else
                        {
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
     * player-centered page (leaderscores), or after iMejMov with the player's own score
     * (leaderscore). With both flags false it only does the final bookkeeping: achievements, the
     * pending submit, and the step to the next stage.
     */
    private void processResultMejMov(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData,AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData,boolean leaderscores,boolean leaderscore) {
        try {
        // Results that arrive while another stage is current are ignored here, apart from the
        // release below.
        if (initcpu == 12) {
            if ((leaderboardScoresAnnotatedData == null)&&(leaderscores)) {
                if (leaderscore) {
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
                int mejmovant=mejmov1;
                // Once some score has been read, the pending local record is the starting
                // candidate. A better server value below then replaces it. The old value is kept
                // so it can be restored if this page is discarded.
                if (leido!=-1)
                    mejmov1=pmejmov1;
                if (leaderscores)
                {
                    if (leaderboardScoresAnnotatedData.get().getScores().getCount()>0) {
                        // The first entry of a player-centered page need not be the current
                        // player. In that case this page is not used, the old value is put back,
                        // and the player's own score is fetched instead.
                        if (!leaderboardScoresAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            mejmov1 = mejmovant;
                            if (isSignedIn())
                                iMejMov();
                            return;
                        }
                        int tmp=(int)leaderboardScoresAnnotatedData.get().getScores().get(0).getRawScore();
                        // Fewer moves is better. Example: pending 80, server 95, mejmov1 stays 80.
                        // Server 70 gives 70. With no pending record (defrec2) the server value is
                        // always taken.
                        if ((tmp<pmejmov1)||(pmejmov1==defrec2))
                            mejmov1=tmp;
                        if (leido==-1)
                            leido=initcpu;
                    }
                }
                else {
                    if (leaderscore) {
                        // A null score means the player has none on this leaderboard. The read
                        // still counts, so leido is set.
                        if (leaderboardScoreAnnotatedData.get()!=null) {
                            int tmp=(int)leaderboardScoreAnnotatedData.get().getRawScore();
                            if ((tmp<pmejmov1)||(pmejmov1==defrec2))
                                mejmov1=tmp;
                        }
                        if (leido==-1)
                            leido=initcpu;
                    }
                }
                // Both move achievements are unlocked only after a score has been read and a real
                // value is known. A value of 75 or less unlocks both.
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
                // A pending record is sent only when a score has been read, or when it already is
                // the best value. After sending, it is cleared and saved so it is not sent again.
                if ((pmejmov1!=defrec2)&&((leido!=-1)||(mejmov1==pmejmov1)))
                    if (isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_menos_movimientos_1palo_ER), pmejmov1);
                        pmejmov1 = defrec2;
                        guardrecords(false);
                    }
                // The counter is advanced before the next load is started, so that load's result
                // passes the stage check.
                initcpu++;
                actualizacpu();
                if (isSignedIn())
                    lPerMov();
           }
        }
            // The loaded score page is released whatever stage was current.
            if (leaderscores)
                leaderboardScoresAnnotatedData.get().release();
        }
        catch (SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Loads the player-centered page of the best-time one-suit leaderboard, the stage after 9. It
     * uses the same collection fallback and retry rules as lPerMov.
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
                            reintentos++;
                            // 26504: no data, after the last retry
                            if ((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)){
                                    Depuracion2("nodata:"+initcpu,false);
                                    if (isSignedIn())
                                        if (mejtmp1==defrec2)
                                            processResultMejTmp(null,null,false,false);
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
     * Fetches the current player's own best-time score from the public collection. A null result
     * or a failure uses up an attempt, and after maxreint attempts tim() is called.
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
     * Stage 9, best one-suit score. Higher is better. It has the same flow as processResultMejMov
     * but unlocks no achievements, and it continues with lMejTmp.
     */
    private void processResultMejPto(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData,AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData,boolean leaderscores,boolean leaderscore) {
        try {
        if (initcpu == 9) {
            if ((leaderboardScoresAnnotatedData == null)&&(leaderscores)) {
                if (leaderscore) {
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
                int mejptoant=mejpto1;
                if (leido!=-1)
                    mejpto1=pmejpto1;
            if (leaderscores)
            {
                if (leaderboardScoresAnnotatedData.get().getScores().getCount()>0) {
                    if (!leaderboardScoresAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                    {
                        mejpto1 = mejptoant;
                        if (isSignedIn())
                            iMejPto();
                        return;
                    }
                    int tmp=(int)leaderboardScoresAnnotatedData.get().getScores().get(0).getRawScore();
                    // Higher is better, and there is no sentinel check here. With pending -1, any
                    // score of 0 or more wins. Example: pending 400, server 520 gives 520.
                    if (tmp>pmejpto1)
                        mejpto1=tmp;
                    if (leido==-1)
                        leido=initcpu;
                }
            }
            else {
                if (leaderscore) {
                    if (leaderboardScoreAnnotatedData.get()!=null) {
                        int tmp=(int)leaderboardScoreAnnotatedData.get().getRawScore();
                        if (tmp>pmejpto1)
                            mejpto1=tmp;
                    }
                    if (leido==-1)
                        leido=initcpu;
                }
            }
                // Same submit rule as for moves. The pending best score is sent once and then
                // cleared and saved.
                if ((pmejpto1!=defrec2)&&((leido!=-1)||(mejpto1==pmejpto1)))
                if (isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_mejor_puntuacion_1palo_ER), pmejpto1);
                    pmejpto1 = defrec2;
                    guardrecords(false);
                }
        // The counter is advanced, then the best-time stage is loaded.
        initcpu++;
        actualizacpu();
        if (isSignedIn())
                    lMejTmp();
            }
        }
            if (leaderscores)
                leaderboardScoresAnnotatedData.get().release();
        }
        catch (SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Loads the player-centered page of the fewest-moves leaderboard for stage 12, with the same
     * fallback and retry rules.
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
                            reintentos++;
                            // 26504: no data, after the last retry
                            if ((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)){
                                    Depuracion2("nodata:"+initcpu,false);
                                    if (isSignedIn())
                                        if (mejmov1==defrec2)
                                            processResultMejMov(null,null,false,false);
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
     * Own-score fallback for stage 12, used when the player-centered page starts with another
     * player.
     */
    private void iMejMov() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_menos_movimientos_1palo_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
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
     * Stage 11, worst one-suit time. Higher is worse, and that is the value kept. It has the same
     * flow as processResultMejMov without achievements, and it continues with lMejMov (stage 12).
     */
    private void processResultPerTmp(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData,AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData,boolean leaderscores,boolean leaderscore) {
        try {
        if (initcpu == 11) {
            if ((leaderboardScoresAnnotatedData == null)&&(leaderscores)) {
                if (leaderscore) {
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
                int ppertmpant=pertmp1;
                if (leido!=-1)
                    pertmp1=ppertmp1;
                if (leaderscores)
                {
                    if (leaderboardScoresAnnotatedData.get().getScores().getCount()>0) {
                        if (!leaderboardScoresAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            pertmp1 = ppertmpant;
                            if (isSignedIn())
                                iPerTmp();
                            return;
                        }
                        int tmp=(int)leaderboardScoresAnnotatedData.get().getScores().get(0).getRawScore();
                        // The longer time is kept. Example: pending 300, server 450 gives 450.
                        // Server 200 keeps 300.
                        if (tmp>ppertmp1)
                            pertmp1=tmp;
                        if (leido==-1)
                            leido=initcpu;
                    }
                }
                else {
                    if (leaderscore) {
                        if (leaderboardScoreAnnotatedData.get()!=null) {
                            int tmp=(int)leaderboardScoreAnnotatedData.get().getRawScore();
                            if (tmp>ppertmp1)
                                pertmp1=tmp;
                        }
                        if (leido==-1)
                            leido=initcpu;
                    }
                }
                // The pending worst time is sent once, then cleared and saved.
                if ((ppertmp1!=defrec2)&&((leido!=-1)||(pertmp1==ppertmp1)))
                if (isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_peor_tiempo_1palo_ER), ppertmp1);
                    ppertmp1 = defrec2;
                    guardrecords(false);
                }
                initcpu++;
                actualizacpu();
                if (isSignedIn())
                    lMejMov();
            }
        }
            if (leaderscores)
                leaderboardScoresAnnotatedData.get().release();
        }
        catch (SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Loads the player-centered page of the two-suit best-score leaderboard. In the no-data case
     * the stage is finished only while mejpto2 is still unknown.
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
                            reintentos++;
                            // 26504: no data, after the last retry
                            if ((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint))
                            {
                                    Depuracion2("nodata:"+initcpu,false);
                                    if (isSignedIn())
                                        if (mejpto2==defrec2)
                                            processResultMejPto2(null,null,false,false);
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
     * Own-score fallback for the two-suit best score. A null result or a failure uses up an
     * attempt.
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

}
