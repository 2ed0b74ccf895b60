package com.selbeno.spideresp;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class recordutilsER extends recordutils {
    int defrec2=-1;
    static int npar1 = 0;
    static int pargan1 = 0;
    static int parper1 = 0;

    static int npar2 = 0;
    static int pargan2 = 0;
    static int parper2 = 0;

    static int npar4 = 0;
    static int pargan4 = 0;
    static int parper4 = 0;

    static int mejtmp2 = 0;
    static int pertmp2 = 0;

    static int mejmov2 = 0;
    static int permov2 = 0;

    static int mejtmp4 = 0;
    static int pertmp4 = 0;

    static int mejmov4 = 0;
    static int permov4 = 0;

    static int mejtmp1 = 0;
    static int mejpto1 = 0;
    static int mejpto2 = 0;
    static int mejpto4 = 0;
    static int pertmp1 = 0;
    static int mejmov1 = 0;
    static int permov1 = 0;

    static int initcpu;
    static int numrec=24;
    boolean sqldat=false;

    static String cplayer="";
    static String cplayer2="";
    static String cplayern="";



    /**
     * Fetches this player's stored statistics from the server in the background, copies them into
     * the static counters, then updates achievements and refreshes the display on the UI thread.
     */
    class getSQL extends AsyncTask<String,Void,String> {
        private Context context;

        public getSQL(Context context){
            this.context=context;
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String link="https://www.solitaire-scores.example/php/ER_GET.php";
            String data;
            BufferedReader bufferedReader;
            String result;
            HttpURLConnection connection=null;

            try {
                String usuario = params[0];
                // The body is form-encoded as username=...&playername=..., with cplayern as the
                // player name.
                String username = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(usuario, "UTF-8");
                data = username+"&" + URLEncoder.encode("playername","UTF-8") + "=" + URLEncoder.encode(cplayern,"UTF-8");
                Depuracion2("PG_sql_get_1:"+data,false);

                URL url = new URL(link);
                connection = (HttpURLConnection) url.openConnection();
                // Enabling output makes HttpURLConnection send the request as a POST.
                connection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write( data );
                wr.flush();
                bufferedReader= new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                Depuracion2("PG_sql_w",false);
                String line;
                // Only the first line of the response is read, so the whole JSON object must
                // arrive on that line.
                line=bufferedReader.readLine();
                if(line!=null){
                    Depuracion2("PG_sql_line:"+line,false);
                    sb.append(line);
                }
                // Once sqldat is true, later responses are not parsed, so the counters are loaded
                // at most once until an exception clears the flag.
                if(line!=null && !sqldat){
                    JSONObject json_data = new JSONObject(sb.toString());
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
                    String usuario2=json_data.getString("Usuario");

                    // cplayer2 is set only when the server's user name differs from cplayer;
                    // otherwise it keeps its old value.
                    if(!usuario2.equals(cplayer)){
                        cplayer2=usuario2;
                    }
                    sqldat=true;
                    // initcpu becomes numrec (24), so the initcpu==0 branch in onPostExecute
                    // cannot run after a successful load.
                    initcpu=numrec;
                    actpendSQL();
                    if (isSignedIn()) {
                        // The step count is the sum of wins over all three modes, for example
                        // 50+30+20 gives 100 steps.
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).setStepsImmediate(getString(R.string.achievement_ganar_200_partidas_ER), pargan1+pargan2+pargan4);
                        // Integer division sets the win threshold. With npar2=150, 150/4 is 37, so
                        // at least 38 wins are needed. At least 100 games must be played first.
                        if(npar1>=100 && pargan1>npar1/2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_en_partidas_1palo_ER));
                        if(npar2>=100 && pargan2>npar2/4) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_en_partidas_2palos_ER));
                        if(npar4>=100 && pargan4>npar4/10) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_en_partidas_4palos_ER));
                        // The defrec2 check is needed because a stored -1 would otherwise pass
                        // every upper-bound test and unlock the achievement.
                        if(mejtmp1<=300 && mejtmp1!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_cinco_minutos_1palo_ER));
                        if(mejtmp1<=180 && mejtmp1!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos_1palo_ER));
                        if(mejmov1<=100 && mejmov1!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_1palo_ER));
                        if(mejmov1<=75 && mejmov1!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_75_movimientos_1palo_ER));
                        if(mejtmp2<=480 && mejtmp2!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_ocho_minutos_2palos_ER));
                        if(mejtmp2<=240 && mejtmp2!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_cuatro_minutos_2palos_ER));
                        if(mejmov2<=100 && mejmov2!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_2palos_ER));
                        if(mejmov2<=75 && mejmov2!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_75_movimientos_2palos_ER));
                        if(mejtmp4<=300 && mejtmp4!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_cinco_minutos_4palos_ER));
                        // Both 4-suit time checks run independently, so a time of 300 or less
                        // unlocks both achievements.
                        if(mejtmp4<=600 && mejtmp4!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_diez_minutos_4palos_ER));
                        if(mejmov4<=100 && mejmov4!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_4palos_ER));
                        if(mejmov4<=75 && mejmov4!=defrec2) Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_menos_de_75_movimientos_4palos_ER));
                    }
                    // doInBackground runs off the UI thread, so the display refresh is posted to
                    // it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            actualizacpu();
                        }
                    });
                    bufferedReader.close();
                    result=sb.toString();
                } else{
                    // An empty response leaves every counter unchanged and returns null.
                    bufferedReader.close();
                    result=null;
                }
            } catch(Exception e) {
                // Any failure, including a missing JSON key, clears sqldat so onPostExecute still
                // refreshes the display. The error text is returned as the result.
                sqldat=false;
                result=new String("Exception2: " + e.getMessage());
            }finally{
                // The connection is released on every path, including after an exception.
                if(connection!=null) connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Depuracion2("PG_sql_get2:"+result+" "+sqldat,false);
            // This runs only when no data was loaded, and it refreshes the display with the
            // current values.
            if(!sqldat){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        actualizacpu();
                    }
                });
                // When initcpu is 0, lPJ runs. If it throws SecurityException, the buttons are
                // disconnected instead of the exception propagating.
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


}
