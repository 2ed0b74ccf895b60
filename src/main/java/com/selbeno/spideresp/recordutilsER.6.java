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
 * Loads the records for these leaderboards one step at a time, merges them with the pending local
 * values, submits those values and unlocks achievements. Each step starts the next load on
 * success.
 */
public class recordutilsER extends recordutils{

    /**
     * Collection passed to every player-centered load. It is replaced by COLLECTION_PUBLIC when
     * friends' scores are unavailable.
     */
    static int collection=3;
    static String cplayer="";
    static int initcpu;
    /**
     * -1 until a leaderboard score has been read. After that it holds the initcpu step of the
     * first read.
     */
    static int leido=-1;
    static int mejmov2;
    static int mejpto4;
    static int mejtmp4;
    static int permov2;
    static int pertmp4;
    static int pmejmov2;
    static int pmejpto4;
    static int ppermov2;

    /**
     * Shared retry counter for all loads in the chain, compared against maxreint.
     */
    int reintentos;
    public static int maxreint=3;

    // Marker for "no record stored"
    int defrec2=-1;

    /**
     * Loads the player-centered score for the most-moves leaderboard with maxResults 1.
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
                    reintentos++;
                    // On the nodata error, once the counter reaches exactly maxreint with no
                    // record stored, the step is processed with both flags false. Nothing is read,
                    // leido is unchanged, and a pending value can still be submitted before the
                    // chain advances.
                    if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                        Depuracion2("nodata:"+initcpu,false);
                        if (isSignedIn())if(permov2==defrec2)
                            processResultPerMov2(null,null,false,false);
                    }else {
                        // Every failure increments the shared counter. Below maxreint the same
                        // load is tried again; otherwise the chain stops and tim() is called.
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
     * Loads only the current player's most-moves score from the public collection. This is used
     * when the centered entry was someone else's.
     */
    private void iPerMov2() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mas_movimientos_2palos_ER),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>(){
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreEntry){
                        // A successful load can still return no entry, and that case is retried
                        // like a failure.
                        if(scoreEntry!=null)
                            processResultPerMov2(null,scoreEntry,false,true);
                        else{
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
     * inres1 and inres2 is true for a real result; both are false when the step is forced past.
     */
    private void processResultMejMov2(AnnotatedData<LeaderboardsClient.LeaderboardScores> res1, AnnotatedData<LeaderboardScore> res2, boolean inres1, boolean inres2){
        try {
            // initcpu is the step index of the load chain. A callback only acts when it matches
            // this step, so a late or repeated callback for another step changes nothing.
            if (initcpu == 17) {
                // A null player-centered result is treated like a failed load and retried through
                // whichever loader produced it. Every retry uses the shared counter reintentos.
                if(res1==null && inres1) {
                    if(inres2){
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
                    int sMaxScore=mejmov2;

                    // Once any score has been read, the comparison below starts from the pending
                    // local value rather than the previous leaderboard value.
                    if(leido!=-1)mejmov2=pmejmov2;

                    if (inres1) {
                        if (res1.get().getScores().getCount() > 0) {
                            // The centered entry belongs to another player: restore and ask for our own score
                            if(!res1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                mejmov2=sMaxScore;
                                if (isSignedIn())iMejMov2();
                                return;
                            }else {
                                // getRawScore() returns a long, which is narrowed to int here.
                                int largo = (int) res1.get().getScores().get(0).getRawScore();
                                // Fewer moves is better here. For example, with pending 80, a
                                // leaderboard 72 gives mejmov2 72, while a leaderboard 90 leaves
                                // it at 80. When nothing is pending (defrec2), the leaderboard
                                // value is taken as it is.
                                if (largo<pmejmov2||pmejmov2 == defrec2) {
                                    mejmov2 = largo;
                                }
                                // leido records the step at which the first score was read and is
                                // never overwritten here afterwards.
                                if(leido==-1) leido = initcpu;
                            }
                        }
                    }else if (inres2){
                        // A null score means the player has no entry on this leaderboard. It still
                        // counts as a completed read, so leido is set.
                        if(res2.get()!=null){
                            int largo = (int) res2.get().getRawScore();
                            if (largo<pmejmov2||pmejmov2 == defrec2) {
                                mejmov2 = largo;
                            }
                        }
                        if(leido==-1) leido = initcpu;
                    }

                    // Achievements are only unlocked after a real read, and never for the marker
                    // value -1. The thresholds are 100 and 75 moves.
                    if(leido!=-1){
                        // 100 moves or fewer unlocks the first achievement. 75 or fewer also
                        // unlocks the second one below.
                        if(mejmov2<=100&&mejmov2!=defrec2&&isSignedIn())
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_2palos_ER));

                        if(mejmov2<=75&&mejmov2!=defrec2&&isSignedIn())
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_75_movimientos_2palos_ER));
                    }

                    // A pending record is submitted only when something has been read from the
                    // leaderboards (leido is not -1) or the leaderboard already holds the pending
                    // value. Afterwards the pending slot is cleared back to defrec2 and saved, so
                    // the same value is never submitted twice.
                    if(pmejmov2!=defrec2&&(leido!=-1||mejmov2==pmejmov2)&&isSignedIn()){
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_menos_movimientos_2palos_ER), pmejmov2);
                        pmejmov2=defrec2;
                        guardrecords(false);
                    }
                    // Advancing initcpu closes this step before the next load starts, and
                    // actualizacpu() runs after every step.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPerMov2();
                }
            }

            // Only the player-centered result holds a buffer, so only that result is released. The
            // single-score result needs no release.
            if(inres1&&res1!=null)res1.get().release();

        } catch (SecurityException e) {desconectabotones();}
    }

    /**
     * Step 18: merges the most-moves leaderboard value with the pending ppermov2.
     */
    private void processResultPerMov2(AnnotatedData<LeaderboardsClient.LeaderboardScores> res1, AnnotatedData<LeaderboardScore> res2, boolean inres1, boolean inres2){
        try {
            int sMaxScore;

            if (initcpu == 18) {
                if(res1==null && inres1) {
                    if(inres2){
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
                    // Kept so the value can be restored when the centered entry belongs to another
                    // player.
                    sMaxScore=permov2;

                    if(leido!=-1)permov2=ppermov2;

                    if (inres1) {
                        if (res1.get().getScores().getCount() > 0) {
                            if(!res1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                permov2=sMaxScore;
                                if (isSignedIn())iPerMov2();
                                return;
                            }else {
                                int largo = (int) res1.get().getScores().get(0).getRawScore();
                                // More moves is better here. Since the pending marker is -1, any
                                // leaderboard score of 0 or more replaces it when nothing is
                                // pending.
                                if (largo > ppermov2) {
                                    permov2 = largo;
                                }
                                if(leido==-1) leido = initcpu;
                            }
                        }
                    }else if (inres2){
                        if(res2.get()!=null){
                            int largo = (int) res2.get().getRawScore();
                            if (largo > ppermov2) {
                                permov2 = largo;
                            }
                        }
                        if(leido==-1) leido = initcpu;
                    }

                    // Same submit rule as the fewest-moves step, sent to the most-moves
                    // leaderboard.
                    if(ppermov2!=defrec2&&(leido!=-1||permov2==ppermov2)&&isSignedIn()){
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_mas_movimientos_2palos_ER), ppermov2);
                        ppermov2=defrec2;
                        guardrecords(false);
                    }

                    // Steps run in a fixed order: the most-moves step is followed by the
                    // best-score step.
                    initcpu++;
                    actualizacpu();

                    // Each next load is started only while signed in; otherwise the chain stops at
                    // this step.
                    if (isSignedIn())
                        lMejPto4();
                }
            }
            if(inres1&&res1!=null)res1.get().release();

        } catch (SecurityException e) {desconectabotones();}
    }

    /**
     * Loads the player-centered best-score entry. The failure branches mirror lPerMov2.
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
                    reintentos++;
                    // Same nodata handling as the other loaders. With both flags false,
                    // processResultMejPto4 skips reading but still advances initcpu.
                    if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                        Depuracion2("nodata:"+initcpu,false);
                        if (isSignedIn())if(mejpto4==defrec2)
                            processResultMejPto4(null,null,false,false);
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
     * Loads the current player's best score directly from the public collection.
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
     * Loads the player-centered best-time entry.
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
                    reintentos++;
                    // When the counter is at exactly maxreint and the best time is still defrec2,
                    // the step is forced through without a read.
                    if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                        Depuracion2("nodata:"+initcpu,false);
                        if (isSignedIn())if(mejtmp4==defrec2)
                            processResultMejTmp4(null,null,false,false);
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
     * Loads the current player's best time directly from the public collection.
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
     * Step 19: merges the best-score leaderboard value with the pending pmejpto4.
     */
    private void processResultMejPto4(AnnotatedData<LeaderboardsClient.LeaderboardScores> res1, AnnotatedData<LeaderboardScore> res2, boolean inres1, boolean inres2){
        try {
            if (initcpu == 19) {
                if(res1==null && inres1) {
                    if(inres2){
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
                    int sMaxScore=mejpto4;

                    if(leido!=-1)mejpto4=pmejpto4;

                    if (inres1) {
                        if (res1.get().getScores().getCount() > 0) {
                            if(!res1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                mejpto4=sMaxScore;
                                if (isSignedIn())iMejPto4();
                                return;
                            }else {
                                int largo = (int) res1.get().getScores().get(0).getRawScore();
                                // A higher score is better. For example, with pending 500, a
                                // leaderboard 620 gives mejpto4 620, while a leaderboard 400
                                // leaves it at 500.
                                if (largo > pmejpto4) {
                                    mejpto4 = largo;
                                }
                                if(leido==-1) leido = initcpu;
                            }
                        }
                    }else if (inres2){
                        if(res2.get()!=null){
                            int largo = (int) res2.get().getRawScore();
                            if (largo > pmejpto4) {
                                mejpto4 = largo;
                            }
                        }
                        if(leido==-1) leido = initcpu;
                    }

                    // Submits the pending best score under the same rule, then clears it and
                    // saves.
                    if(pmejpto4!=defrec2&&(leido!=-1||mejpto4==pmejpto4)&&isSignedIn()){
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_mejor_puntuacion_4palos_ER), pmejpto4);
                        pmejpto4=defrec2;
                        guardrecords(false);
                    }
                    // The best-score step is followed by the best-time load.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejTmp4();
                }
            }

            if(inres1&&res1!=null)res1.get().release();

        } catch (SecurityException e) {desconectabotones();}
    }

    /**
     * Loads the player-centered worst-time entry.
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
                    reintentos++;
                    // The nodata case stops retrying at exactly maxreint and advances only if the
                    // worst time is still unset.
                    if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                        Depuracion2("nodata:"+initcpu,false);
                        if (isSignedIn())if(pertmp4==defrec2)
                            processResultPerTmp4(null,null,false,false);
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
     * Loads the current player's worst time directly from the public collection.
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
}
