package com.selbeno.spideresp;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * All counters and best/worst values are static, so every instance and both upload tasks read and
 * reset the same shared state.
 */
public class recordutilsER extends recordutils {
    // Records del jugador que se envían al servidor: ER_INS (alta) y ER_UPD (actualización).

    static int mejpto1;
    static int mejpto2;
    static int mejpto4;

    static int mejmov1;
    static int mejmov2;
    static int mejmov4;

    static int mejtmp1;
    static int mejtmp2;
    static int mejtmp4;

    static int permov1;
    static int permov2;
    static int permov4;

    static int pertmp1;
    static int pertmp2;
    static int pertmp4;

    // partidas ganadas y perdidas
    static int parper1;  // perdidas 1
    static int pargan1;  // ganadas 1

    static int parper2;  // perdidas 2
    static int pargan2;  // ganadas 2

    static int parper4;  // perdidas 4
    static int pargan4;  // ganadas 4

    //partidas jugadas
    static int npar1;
    static int npar2;
    static int npar4;

    //numero de records
    static int numrec = 24;

    static int initcpu;

    // valores sp*: se reinician tras un envío correcto al servidor.
    static int spnpar1;  // partidas jugadas
    static int sppargan1;  // partidas ganadas
    static int spparper1;  // partidas perdidas

    static int spmejpto1;
    static int spmejmov1;
    static int spmejtmp1;

    static int sppertmp1;
    static int sppermov1;

    static int spnpar2;  // partidas jugadas
    static int sppargan2;  // partidas ganadas
    static int spparper2;  // partidas perdidas

    static int spmejpto2;
    static int spmejmov2;
    static int spmejtmp2;

    static int sppertmp2;
    static int sppermov2;

    static int spnpar4;
    static int sppargan4;  // partidas ganadas
    static int spparper4;  // partidas perdidas

    static int spmejpto4;
    static int spmejmov4;
    static int spmejtmp4;

    static int sppertmp4;
    static int sppermov4;

    /**
     * Reset value for the sp* game counters after a successful send.
     */
    int defrec=0;
    /**
     * Reset value for the sp* best/worst time, move and score fields, kept apart from the zero
     * used for counters.
     */
    int defrec2=-1;


    static String cplayer = "";
    static String cplayer2 = "";
    static String cplayern = "";

    /**
     * Returns the server's first response line, or an error text. Only "1" is treated as success
     * by onPostExecute.
     */
    class guardSQL extends AsyncTask<String, Void, String> {
        // proceso de grabación de información local -> SQL
        // necesidad: id de jugador.
        // modo: INSERT
        public guardSQL(){
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... args) {
            // Every path returns a non-null string, so onPostExecute can call equals on the result
            // without a null check.
            String codafin;
            HttpURLConnection conn = null;

            try{
                String cplayerF=args[0];
                // An empty id aborts before any connection is opened, so conn stays null and the
                // finally block skips disconnect.
                if (cplayerF.equals("")){
                    Depuracion2("Error_cplayer",false);
                    codafin="Error_cplayer";
                    return codafin;
                }

                // Form-encoded body. Each key and value is URL-encoded as UTF-8, so the text
                // written is plain ASCII and the writer's default charset does not change it.
                String data = URLEncoder.encode("username", "UTF-8")
                        + "=" + URLEncoder.encode(cplayerF, "UTF-8");

                data += "&"+URLEncoder.encode("playername", "UTF-8")
                        + "=" + URLEncoder.encode(cplayern, "UTF-8");
                // The version code is the appcode string resource with "10" appended.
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

                // Keys without a suffix carry the mode-1 fields (PJ = npar1, MejTmp = mejtmp1, and
                // so on).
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


                Depuracion2("PG_sql_g1:"+data,false);

                URL url = new URL("https://www.records-server.example/php/ER_INS.php");
                conn = (HttpURLConnection) url.openConnection();
                // Enabling output makes HttpURLConnection send the body as a POST.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write( data );
                // Flush so the whole body is sent before the response is read.
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // Only the first response line is kept. An empty reply gives "", which is not
                // treated as success.
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                reader.close();

                codafin=sb.toString();
                return codafin;
            } catch (Exception ex){
                codafin=new String("Exception2: " + ex.getMessage());
                return codafin;
            } finally {
                if(conn != null) {
                    conn.disconnect();
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            Depuracion2("PG_sql_g2:"+result,false);
            // Only an exact "1" resets the sp* values. Any other reply or error keeps them, so
            // they are still pending for a later attempt.
            if (result.equals("1")){
                Depuracion2("PG_sql_g_ok:"+result,false);

                // Counters go to defrec (0); best/worst fields go to defrec2 (-1).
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

                // Runs after the reset, so it sees the cleared sp* values.
                guardrecords(false);
            }

        }
    }

    /**
     * Same payload as guardSQL plus username2, sent to ER_UPD. The success handling is the same,
     * with one extra step.
     */
    class actSQL extends AsyncTask<String, Void, String> {
        public actSQL(){
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... args) {
            String codafin;
            HttpURLConnection conn = null;
            String username2 = "";

            try{
                String cplayerF=args[0];

                // The check is on args[0] before the substitution below, so an empty args[0]
                // aborts even when cplayer2 is set.
                if (cplayerF.equals("")){
                    Depuracion2("Error_cplayer_upd",false);
                    codafin="Error_cplayer_upd";
                    return codafin;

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
                data += "&"+URLEncoder.encode("username2", "UTF-8")
                        + "=" + URLEncoder.encode(username2, "UTF-8");
                // The field list and encoding match guardSQL exactly. Keep both tasks in step when
                // adding or renaming keys.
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

                URL url = new URL("https://www.records-server.example/php/ER_UPD.php");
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

                codafin=sb.toString();
                return codafin;
            } catch (Exception ex){
                // As in guardSQL, an exception yields a non-"1" result, so nothing is reset.
                codafin=new String("Exception2: " + ex.getMessage());
                return codafin;
            } finally {
                if(conn != null) {
                    conn.disconnect();
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {

            Depuracion2("PG_sql_act:"+result,false);
            // Exact match on "1" only. Error texts and empty replies leave the sp* values
            // untouched.
            if (result.equals("1")){
                Depuracion2("PG_sql_act_ok:"+result,false);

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

                // actpend1, actpend2 and actpend3 run only after a successful update and only when
                // initcpu equals numrec (24).
                if (initcpu==numrec){
                    actpend1();
                    actpend2();
                    actpend3();
                }

                // Called last, after the reset and any actpend calls.
                guardrecords(false);
            }
        }
    }




}
