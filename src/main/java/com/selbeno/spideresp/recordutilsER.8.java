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
 * Leaderboard sync run as a chain: each stage loads one board, merges pending local counts with
 * the server value, submits the result, then starts the next load.
 */
public class recordutilsER extends recordutils {
	// leaderboard score
	static int anpar2 = 0;
	static int npar2 = 0;
	static int anpar4 = 0;
	static int npar4 = 0;
    static long pparcpu2 = 0;
    static long pparcpu4 = 0;
    static int pnpar2 = 0;
    static int pnpar4 = 0;
    /**
     * Stage counter for the leaderboard sync chain; each handler runs only at its own value.
     */
    static int initcpu;
    static int pargan2 = 0;
    static int parper2 = 0;
    static int pargan4 = 0;
    static int parper4 = 0;
    static int ppargan2 = 0;
    static int pparper2 = 0;
    // leaderboard collection to query; falls back to 0 when the collection is rejected
    static int collection = 3;
    /**
     * reintentos is raised before it is compared, so once it reaches this value the failing stage
     * calls tim() instead of loading again.
     */
    public static int maxreint = 3;

    int defrec = 0;
    static String cplayer = "";
    /**
     * -1 until a stage reads a server score, then the number of that stage.
     */
    static int leido = -1;
    int reintentos;

	private void processResultPJ2(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,
			AnnotatedData<LeaderboardScore> dataOrNull2, boolean todos, boolean current) {
		try {
			// Each result handler acts only when initcpu is at its own stage (3 to 6), so a late
			// or repeated callback cannot run a stage twice; it still releases its buffer below.
			if (initcpu == 3) {
		   		if (dataOrNull == null && todos){
		    		if(current){
		    			reintentos++;
		    			// A null result retries the same kind of load until the retry limit, then
		    			// hands over to tim().
		    			if(isSignedIn() && reintentos < maxreint)
		    				iPJ2();
		    			else
		    				tim();
		    			return;
		    		}
		    		reintentos++;
		    		if(isSignedIn() && reintentos < maxreint)
		    			lPJ2();
		    		else
		    			tim();
		    		return;
		    	}	
				anpar2 = 0;
				if (todos){
					if(dataOrNull.get().getScores().getCount() > 0){
				    	// The centered load returns one row; if it belongs to someone else, the
				    	// player's own score is fetched through iPJ2 instead, without counting a
				    	// retry.
				    	if (dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
				    		anpar2 = (int)dataOrNull.get().getScores().get(0).getRawScore();
				    	else {
				    		Depuracion2("->iPJ2:" + dataOrNull.get().getScores().getCount() + " " + dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId()+ " " + cplayer,false);
				    		if(isSignedIn())
				    			iPJ2();
				    		return;
				    	}
						// leido keeps the first stage that actually read a server score; -1 means
						// nothing has been read yet.
						if (leido == -1)
							leido = initcpu;
					}
				}else{
					if (current){					
						if (dataOrNull2.get() != null)
							anpar2 = (int)dataOrNull2.get().getRawScore();
						if (leido == -1)
							leido = initcpu;
					}
				}
				// Server total plus games still pending locally: a server value of 10 with 3
				// pending gives 13 to submit.
				npar2 = anpar2 + pnpar2;
				// Submits only when a server score was read at some stage, or when the server
				// added nothing (pnpar2 == npar2 means anpar2 is 0), so a failed read never
				// overwrites the board with the pending count alone.
				if (pparcpu2 > 0 && (leido != -1 || pnpar2 == npar2) && isSignedIn()){
	 				Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_partidas_jugadas_2palos_ER), npar2);
					if (npar2 > anpar2)
						anpar2 = npar2;
					// Pending games are now on the board, so they are cleared and persisted;
					// otherwise the next sync would add them a second time.
					if (pnpar2 > 0){
						pnpar2 = 0;
						guardrecords(false);
					}
				}
				// Advancing initcpu before the next load keeps this handler from acting again if
				// the same result arrives twice.
				initcpu++;
				actualizacpu();
				if(isSignedIn())
					lPG2();
			}
			// Only the centered-scores result holds a buffer that must be released.
			if(todos)
				dataOrNull.get().release();
        } catch (SecurityException e)
        {
        	// Catching SecurityException here also skips the release above.
        	desconectabotones();
        }
        return;	
	}
	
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
				// A message starting with 26703 switches to collection 0 and reloads without
				// counting a retry; the next attempt uses the changed static, so every later
				// centered load does too.
				if(e.getMessage().startsWith(Integer.toString(26703))){
					Depuracion2("no_friends:"+initcpu,false);
					collection = 0;
					if(isSignedIn())
						lPP2();
				}else{
					reintentos++;
					if(e.getMessage().startsWith(Integer.toString(26504)) &&
						reintentos == maxreint){
							Depuracion2("nodata:"+initcpu,false);
							if(isSignedIn()  && parper2 == defrec)
								processResultPP2(null, null, false, false);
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
	
	private void processResultPG2(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,
			AnnotatedData<LeaderboardScore> dataOrNull2, boolean todos, boolean current) {
		try {
			if (initcpu == 4) {
		   		if (dataOrNull == null && todos){
		    		if(current){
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
				// Kept so the old total can be put back if the row is not the current player's.
				int apargan2 = pargan2;
				// Once a server score has been read, the total is rebuilt from the pending count
				// alone before the server value is added to it.
				if (leido != -1)
					pargan2 = ppargan2;
				if (todos){
					if(dataOrNull.get().getScores().getCount() > 0){
						if (dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
							pargan2 = (int) (ppargan2 + dataOrNull.get().getScores().get(0).getRawScore());
						else{
							// Total restored before the fallback to the player's own score.
							pargan2 = apargan2;
							if(isSignedIn())
								iPG2();
							return;
						}
						if (leido == -1)
							leido = initcpu;
					}
				}else if (current){
					if (dataOrNull2.get() != null)
						pargan2 = (int) (ppargan2 + dataOrNull2.get().getRawScore());
					if (leido == -1)
						leido = initcpu;
				}
				// Same gate as the games-played stage: pargan2 == ppargan2 means the server added
				// nothing.
				if (pparcpu2 > 0 && (leido != -1 || pargan2 == ppargan2) && isSignedIn()){
					Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.submitScore(getString(R.string.leaderboard_partidas_ganadas_2palos_ER), pargan2);
					if (ppargan2 > 0){
						ppargan2 = 0;
						guardrecords(false);
					}                    
				}
				initcpu++;
				actualizacpu();
				if(isSignedIn())
					lPP2();
			}
			if(todos)
				dataOrNull.get().release();
        } catch (SecurityException e)
        {
        	desconectabotones();
        }
        return;	
	}
	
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
					collection = 0;
					if(isSignedIn())
						lPJ4();
				}else{
					reintentos++;
					if(e.getMessage().startsWith(Integer.toString(26504)) &&
						reintentos == maxreint){
							Depuracion2("nodata:"+initcpu,false);
							if(isSignedIn() && npar4 == defrec)
								processResultPJ4(null, null, false, false);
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
	
	private void processResultPP2(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,
			AnnotatedData<LeaderboardScore> dataOrNull2, boolean todos, boolean current) {
		try {
			if (initcpu == 5) {
		   		if (dataOrNull == null && todos){
		    		if(current){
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
				// Kept so the old total can be put back if the row is not the current player's.
				int aparper2 = parper2;
				if (leido != -1)
					parper2 = pparper2;
				if (todos){
					if(dataOrNull.get().getScores().getCount() > 0){
						if (dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
							parper2 = (int) (pparper2 + dataOrNull.get().getScores().get(0).getRawScore());
						else{
							parper2 = aparper2;
							if(isSignedIn())
								iPP2();
							return;
						}
						if (leido == -1)
							leido = initcpu;
					}
				}else if (current){
					if (dataOrNull2.get() != null)
						parper2 = (int) (pparper2 + dataOrNull2.get().getRawScore());
					if (leido == -1)
						leido = initcpu;
				}
				if (pparcpu2 > 0 && (leido != -1 || parper2 == pparper2) && isSignedIn() ){
					Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.submitScore(getString(R.string.leaderboard_partidas_perdidas_2palos_ER), parper2);
					if (pparper2 > 0){
						pparper2 = 0;
						guardrecords(false);
					}                    
				}
				initcpu++;
				actualizacpu();
				if(isSignedIn())
					lPJ4();
			}
			if(todos)
				dataOrNull.get().release();
        } catch (SecurityException e)
        {
        	desconectabotones();
        }
        return;	
	}
//////////////////////////////////////////////////////////////////////////   4 palos
	
	private void lPG4() {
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
					collection = 0;
					if(isSignedIn())
						lPG4();
				}else{
					reintentos++;
					if(e.getMessage().startsWith(Integer.toString(26504)) &&
						reintentos == maxreint){
							Depuracion2("nodata:"+initcpu,false);
							if(isSignedIn() && pargan4 == defrec)
								processResultPG4(null, null, false, false);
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
	
	private void processResultPJ4(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,
			AnnotatedData<LeaderboardScore> dataOrNull2, boolean todos, boolean current) {
		try {
			if (initcpu == 6) {
		   		if (dataOrNull == null && todos){
		    		if(current){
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
				anpar4 = 0;
				if (todos){
					if(dataOrNull.get().getScores().getCount() > 0){
						if (dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
							anpar4 = (int)dataOrNull.get().getScores().get(0).getRawScore();
						else {
							if(isSignedIn())
								iPJ4();
							return;
						}
						if (leido == -1)
							leido = initcpu;
					}
				}else{
					if (current){					
						if (dataOrNull2.get() != null)
							anpar4 = (int)dataOrNull2.get().getRawScore();
						if (leido == -1)
							leido = initcpu;
					}
				}
				// Server games plus pending local games; the submit gate below is the same as for
				// the two-suit board.
				npar4 = anpar4 + pnpar4;
				if (pparcpu4 > 0 && (leido != -1 || pnpar4 == npar4) && isSignedIn()){
	 				Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_partidas_jugadas_4palos_ER), npar4);
					// After a submit, anpar4 holds the submitted total.
					if (npar4 > anpar4)
						anpar4 = npar4;
					if (pnpar4 > 0){
						pnpar4 = 0;
						guardrecords(false);
					}
				}
				initcpu++;
				actualizacpu();
				if(isSignedIn())
					lPG4();
			}
			if(todos)
				dataOrNull.get().release();
        } catch (SecurityException e)
        {
        	desconectabotones();
        }
        return;	
	}
	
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
					collection = 0;
					if(isSignedIn())
						lPP4();
				}else{
					reintentos++;
					if(e.getMessage().startsWith(Integer.toString(26504)) &&
						reintentos == maxreint){
							Depuracion2("nodata:"+initcpu,false);
							if(isSignedIn() && parper4 == defrec)
								processResultPP4(null, null, false, false);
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

}
