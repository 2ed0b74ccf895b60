package com.selbeno.spideresp;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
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

public class recordutilsER extends recordutils {

    static int anpar1;
    /**
     * Collection used by player-centred loads. It is replaced by the public collection when the
     * configured one is unavailable.
     */
    static int collection = 3;
    static String cplayer = "";
    static int initcpu;
    /**
     * -1 means no remote score has been read yet. Otherwise it holds the step at which the first
     * read happened.
     */
    static int leido = -1;
    /**
     * Upper bound on attempts before tim() is called.
     */
    public static int maxreint = 3;
    static int mejtmp1;
    static int npar1;
    static int npar2;
    static int pargan1;
    static int parper1;
    static int pertmp1;
    static int pmejtmp1;
    static int pnpar1;
    static long pparcpu1;
    static int ppargan1;
    static int pparper1;
    int reintentos;
    /**
     * 0 is the default count. defrec2 is the marker for no recorded time, used for the best and
     * worst time values.
     */
    int defrec=0;
    int defrec2=-1;


    /**
     * Step 0: merges remote games played with pending local ones, submits the total, then loads
     * games won through lPG.
     */
    private void processResultPJ(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataPJ, AnnotatedData<LeaderboardScore> playerScore, boolean esnull, boolean esplayer) {
        try {
            // Each result handler acts only at its own step of the sync chain (0 here, 1 for won,
            // 2 for lost, 10 for best time). At any other step it only releases the buffer, so
            // late or repeated callbacks change nothing.
            if (initcpu==0){
                if (scoresDataPJ == null && esnull) {
                    if (esplayer) {
                        // reintentos is shared by every load and retry in the chain. Once it
                        // reaches maxreint, tim() is called instead of another attempt.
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
                    anpar1=0;
                    if (esnull){
                        if (scoresDataPJ.get().getScores().getCount()>0){
                            // A single player-centred result may belong to another player. In that
                            // case the current-player query is used instead and this step ends
                            // without submitting or advancing.
                            if (!scoresDataPJ.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                if (isSignedIn()) {
                                    iPJ();
                                }
                                return;
                            }
                            // The long raw score is narrowed to int.
                            anpar1 = (int) (scoresDataPJ.get().getScores().get(0).getRawScore());
                            if (leido==-1){
                                leido=initcpu;
                            }
                        }
                    }else if(esplayer){
                        // If the player has no score, anpar1 keeps the 0 set above.
                        if (playerScore.get() != null){anpar1 = (int) (playerScore.get().getRawScore());}
                        if (leido==-1){
                            leido=initcpu;
                        }
                    }
                    // Example: a remote 40 plus 3 pending submits 43. With no remote data, anpar1
                    // stays 0 and only the pending count is submitted.
                    npar1 = anpar1 + pnpar1;
                    // Without any remote read, submission happens only when nothing remote was
                    // added, so the total equals the pending count.
                    if (pparcpu1>0 && (leido!=-1 || pnpar1==npar1) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_1palo_ER), npar1);
                        if (npar1>anpar1){
                            anpar1=npar1;
                        }
                        // Pending games are cleared and saved only after a submit, so a signed-out
                        // pass keeps them for the next sync.
                        if (pnpar1>0){
                            pnpar1=0;
                            guardrecords(false);
                        }
                    }
                    // The step advances before the next load so that this handler ignores anything
                    // arriving afterwards.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPG();
                    }
                }
            }
            // Only the player-centred result carries a buffer to release. Current-player results
            // and the no-data path pass esnull as false.
            if (esnull){scoresDataPJ.get().release();}
        }catch (SecurityException ignored) {
            // A SecurityException from the games client ends the sync by signing out.
            desconectabotones();
        }
    }


    private void lPP() {
        // Loads a single score centred on the current player, forcing a fresh read.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_1palo_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {

                processResultPP(leaderboardScoresAnnotatedData,null,true,false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                // friends collection not available: retry with the public one
                if (e.getMessage().startsWith(Integer.toString(26703))){
                    Depuracion2("no_friends:"+initcpu,false);
                    // collection is static, so after this switch every later player-centred load
                    // uses the public collection.
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) {
                        lPP();
                    }
                }else {
                    reintentos=reintentos+1;
                    // On the last allowed attempt with this message prefix, and only while the
                    // local value still holds the default, the step runs with no remote data so
                    // the chain continues. If the local value differs, nothing further is called.
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                        Depuracion2("nodata:"+initcpu,false);
                        if (isSignedIn() && parper1==defrec) {
                            processResultPP(null,null,false,false);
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


    private void iPP(){
        // Fallback used when the player-centred result does not start with the current player.
        LeaderboardsClient lbClient = Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));

        lbClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_1palo_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        // A null result counts as a failed attempt, the same as an exception.
                        if (leaderboardScoreAnnotatedData == null){
                            reintentos=reintentos+1;
                            if (isSignedIn() && reintentos < maxreint) {
                                iPP();
                            }else{
                                tim();
                            }
                        }else{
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
     * Step 1: merges remote games won with pending local wins, submits the sum, then loads games
     * lost through lPP.
     */
    private void processResultPG(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataPG, AnnotatedData<LeaderboardScore> playerScore, boolean esnull, boolean esplayer) {
        try {
            if (initcpu==1){
                int anpar;
                if (scoresDataPG == null && esnull) {
                    if (esplayer) {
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
                    anpar=pargan1;
                    // Once a remote value has been read in an earlier step, the pending local
                    // count becomes the base, and the remote score below is added to it.
                    if (leido!=-1){pargan1 = ppargan1;}
                    if (esnull){
                        if (scoresDataPG.get().getScores().getCount()>0){
                            if (scoresDataPG.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                pargan1 = (int) (ppargan1 + scoresDataPG.get().getScores().get(0).getRawScore());
                                if (leido==-1){
                                    leido=initcpu;
                                }
                            }else{
                                // Restores the value overwritten above before falling back to the
                                // current-player query, so the retry starts from the same state.
                                pargan1=anpar;
                                if (isSignedIn()) {
                                    iPG();
                                }
                                return;
                            }
                        }
                    }else if(esplayer){
                        // If the player has no score, pargan1 keeps the value set above.
                        if (playerScore.get() != null){pargan1 = (int) (ppargan1 + playerScore.get().getRawScore());}
                        if (leido==-1){
                            leido=initcpu;
                        }
                    }
                    // Same gate as for games played: without a remote read, it submits only when
                    // the merged value is just the pending count.
                    if (pparcpu1>0 && (leido!=-1 || pargan1==ppargan1))  {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_1palo_ER), pargan1);
                            if (ppargan1>0){
                                ppargan1=0;
                                guardrecords(false);
                            }
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPP();
                    }
                }
            }
            if (esnull){scoresDataPG.get().release();}
        }catch (SecurityException ignored) {
            desconectabotones();
        }

    }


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
                    Depuracion2(npar2+" "+defrec+" "+initcpu+" "+reintentos,false);
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                        Depuracion2("nodata:"+initcpu,false);
                        if (isSignedIn() && npar2==defrec) {
                            processResultPJ2(null,null,false,false);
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


    private void iPJ2() {
        LeaderboardsClient lbClient = Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));

        lbClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_2palos_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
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
                            processResultPJ2(null,leaderboardScoreAnnotatedData,false,true);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reintentos=reintentos+1;
                if (isSignedIn() && reintentos < maxreint) {
                    iPJ4();
                }else{
                    tim();
                }
            }
        });
    }


    /**
     * Step 2: same merge and submit for games lost, then continues with lPJ2.
     */
    private void processResultPP(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataPP, AnnotatedData<LeaderboardScore> playerScore, boolean esnull, boolean esplayer) {
        try {
            if (initcpu==2){
                int anpar;
                if (scoresDataPP == null && esnull) {
                    if (esplayer) {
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
                    anpar=parper1;
                    // When an earlier step has read remote data, the pending losses become the
                    // base for the sum below.
                    if (leido!=-1){parper1 = pparper1;}
                    if (esnull){
                        if (scoresDataPP.get().getScores().getCount()>0){
                            if (scoresDataPP.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                parper1 = (int) (pparper1 + scoresDataPP.get().getScores().get(0).getRawScore());
                                if (leido==-1){
                                    leido=initcpu;
                                }
                            }else{
                                parper1=anpar;
                                if (isSignedIn()) {
                                    iPP();
                                }
                                return;
                            }
                        }

                    }else if(esplayer){
                        if (playerScore.get() != null){parper1 = (int) (pparper1 + playerScore.get().getRawScore());}
                        if (leido==-1){
                            leido=initcpu;
                        }
                    }
                    // Without a remote read, only the bare pending count is submitted.
                    if (pparcpu1>0 && (leido!=-1 || parper1==pparper1))  {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_1palo_ER), parper1);
                            if (pparper1>0){
                                pparper1=0;
                                guardrecords(false);
                            }
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPJ2();
                    }
                }

            }
            if (esnull){scoresDataPP.get().release();}
        }catch (SecurityException ignored) {
            desconectabotones();
        }
    }


    private void lPerTmp() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                loadPlayerCenteredScores(getString(R.string.leaderboard_peor_tiempo_1palo_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {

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
                    reintentos=reintentos+1;
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint){
                        Depuracion2("nodata:"+initcpu,false);
                        if (isSignedIn() && pertmp1==defrec2) {
                            processResultPerTmp(null,null,false,false);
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


    private void iPerTmp() {
        LeaderboardsClient lbClient = Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));

        lbClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_tiempo_1palo_ER), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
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
     * Step 10: merges the remote best time with the pending one, unlocks the time achievements,
     * submits the pending time, then loads the worst time through lPerTmp.
     */
    private void processResultMejTmp(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataMejTmp, AnnotatedData<LeaderboardScore> playerScore, boolean esnull, boolean esplayer) {
        try {
            if (initcpu==10){
                int anpar;
                if (scoresDataMejTmp == null && esnull) {
                    if (esplayer) {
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
                    anpar=mejtmp1;
                    // After an earlier remote read, the pending time is the starting point. A
                    // remote time can only lower it.
                    if (leido!=-1){mejtmp1=pmejtmp1;}
                    if (esnull){
                        if (scoresDataMejTmp.get().getScores().getCount()>0){
                            if (scoresDataMejTmp.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                int actutmp=(int)scoresDataMejTmp.get().getScores().get(0).getRawScore();
                                // Lower is better here. The remote time replaces the local one
                                // only when it beats the pending time, or when no pending time
                                // exists.
                                if (actutmp<pmejtmp1 || pmejtmp1==defrec2){
                                    mejtmp1=actutmp;
                                }
                                if (leido==-1){leido=initcpu;}
                            }else{
                                mejtmp1=anpar;
                                if (isSignedIn()) {
                                    iMejTmp();
                                }
                                return;
                            }
                        }
                    }else if(esplayer){
                        if (playerScore.get() != null){
                            int actutmp=(int)playerScore.get().getRawScore();
                            if (actutmp<pmejtmp1 || pmejtmp1==defrec2){
                                mejtmp1=actutmp;
                            }
                        }
                        if (leido==-1){leido=initcpu;}
                    }
                    // Achievements are checked only after some remote value has been read in this
                    // chain.
                    if (leido!=-1) {
                        // The default marker is excluded because -1 is below both thresholds and
                        // would otherwise unlock these achievements with no recorded time.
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
                    if (pmejtmp1!=defrec2  && (leido!=-1 || mejtmp1==pmejtmp1)){
                        if (isSignedIn()) {
                            // The pending local time is sent, not the merged one. It is then reset
                            // to the default marker and saved so it is not sent twice.
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_1palo_ER), pmejtmp1);
                            pmejtmp1=defrec2;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPerTmp();
                    }
                }
            }
            if (esnull){scoresDataMejTmp.get().release();}
        }catch (SecurityException ignored) {
            desconectabotones();
        }

    }


    /**
     * Signs out only when a session exists.
     */
    protected void desconectabotones() {
        if (isSignedIn()) {
            signOut();
        }
    }


    protected void signOut() {
        // The result is not inspected. The listener is scoped to this activity.
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {}
        });
    }

}
