/*
 * Wraps the game server's HTTP endpoints using Apache HttpClient, behind a singleton that holds
 * the application context. Each request creates a new DefaultHttpClient, sends a POST even for
 * plain fetches, decompresses the body when the response declares gzip, reads it as text through
 * readStream and shuts the connection manager down in finally. The JSON methods return a
 * JSONArray, or null on any error; hasAppliedShield reduces the body to a boolean and
 * downloadShield returns raw bytes. The shown callers invoke these blocking methods from AsyncTask
 * background threads.
 */
package data.remote;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class ApiClient {

    private static ApiClient instance;
    private Context context;

    public ApiClient(Context context){
        this.context = context;
    }

    /**
     * The first caller's context is replaced by the application context, so the singleton never
     * keeps an Activity; contexts passed on later calls are ignored.
     */
    public static ApiClient getInstance(Context context){
        if(instance == null) instance = new ApiClient(context.getApplicationContext());
        return instance;
    }

    /**
     * Reads line by line and appends "\n" after each line, so any line endings become "\n"; on
     * IOException it returns what was read so far. It closes the stream in every case.
     */
    private String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = rd.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public JSONArray getGames(){
        // The games list is fetched with no parameters; TableUpdater expects each element to carry
        // rodada, data, c_cod and v_cod.
        return fetchJson("http://server.example:3000/tabelabrasileiroseriea2019/jogos");
    }

    /**
     * Sends the round number as the form field rodada.
     */
    public JSONArray getStatistics(int round) {
        String url = "http://server.example:3000/tabelabrasileiroseriea2019/estatisticas";

        List<NameValuePair> pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("rodada",String.valueOf(round)));
        return postJson(url, pairs);
    }

    /**
     * Despite the name it sends a POST with an empty body, declaring JSON in both Accept and
     * Content-Type.
     */
    public JSONArray fetchJson(String link){
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(link);
        post.setHeader("Accept", "application/json; charset=UTF-8");
        post.setHeader("Content-Type", "application/json; charset=UTF-8");
        post.setHeader("Accept-Encoding", "gzip");
        try {
            HttpResponse getResponse = client.execute(post);
            HttpEntity responseEntity = getResponse.getEntity();
            if (responseEntity != null) {
                InputStream instream = responseEntity.getContent();
                Header contentEncoding = getResponse.getFirstHeader("Content-Encoding");
                // Only a Content-Encoding of gzip, compared case-insensitively, triggers
                // decompression; any other body is read as-is.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    instream = new GZIPInputStream(instream);
                }
                String resultString = readStream(instream);
                instream.close();
                // A body that is not a JSON array throws JSONException, caught below, so the
                // caller gets null.
                return new JSONArray(resultString);
            }
        } catch (Exception e) {
            Log.d("teste", e.getMessage());
        } finally {
            // In finally so the connection is released on success, error and the early return
            // alike.
            client.getConnectionManager().shutdown();
        }
        // Reached when the response has no entity or any exception was caught.
        return null;
    }

    /**
     * Same flow as fetchJson, but the pairs are sent as a URL-encoded form body.
     */
    public JSONArray postJson(String link, List<NameValuePair> pairs){
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(link);
        post.setHeader("Accept", "application/json; charset=UTF-8");
        post.setHeader("Content-type", "application/x-www-form-urlencoded");
        post.setHeader("Accept-Encoding", "gzip");
        try {
            post.setEntity(new UrlEncodedFormEntity(pairs));
            HttpResponse getResponse = client.execute(post);
            HttpEntity responseEntity = getResponse.getEntity();
            if (responseEntity != null) {
                InputStream instream = responseEntity.getContent();
                Header contentEncoding = getResponse.getFirstHeader("Content-Encoding");
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    instream = new GZIPInputStream(instream);
                }
                String resultString = readStream(instream);
                instream.close();
                return new JSONArray(resultString);
            }
        } catch (Exception e) {
            Log.d("teste", e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Posts cod_inc and cod_sub; the response is read and discarded and errors are only logged, so
     * callers get no sign of success.
     */
    public void sendTorcidometro(final String inc, final String sub){
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("http://server.example:3000/tabelabrasileiroseriea2019/updatetorcidometro");
        post.setHeader("Accept", "application/json; charset=UTF-8");
        post.setHeader("Content-type", "application/x-www-form-urlencoded");
        post.setHeader("Accept-Encoding", "gzip");
        try {
            List<NameValuePair> pairs = new ArrayList();
            pairs.add(new BasicNameValuePair("cod_inc",inc));
            pairs.add(new BasicNameValuePair("cod_sub",sub));
            post.setEntity(new UrlEncodedFormEntity(pairs));
            HttpResponse getResponse = client.execute(post);
            HttpEntity responseEntity = getResponse.getEntity();
            if (responseEntity != null) {
                InputStream instream = responseEntity.getContent();
                Header contentEncoding = getResponse.getFirstHeader("Content-Encoding");
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    instream = new GZIPInputStream(instream);
                }
                readStream(instream);
                instream.close();
            }
        } catch (Exception e) {
            Log.d("teste", e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    public JSONArray getPlayers() {
        return fetchJson("http://server.example:3000/tabelabrasileiroseriea2019/jogadores");
    }

    /**
     * Same endpoint shape as getStatistics: the round goes in the form field rodada.
     */
    public JSONArray getLineups(int lastCompletedRound) {
        String url = "http://server.example:3000/tabelabrasileiroseriea2019/escalacao";

        List<NameValuePair> pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("rodada",String.valueOf(lastCompletedRound)));
        return postJson(url, pairs);
    }

    /**
     * Posts cod_time and reads the body up to its declared Content-Length; returns null when the
     * length is unknown, too small, or on any error.
     */
    public byte[] downloadShield(final String teamCod){
        byte[] imageData = null;
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("http://server.example:3000/tabelabrasileiroseriea2019/times/esc");
        List<NameValuePair> pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("cod_time",teamCod));
        try {
            post.setEntity(new UrlEncodedFormEntity(pairs));
            HttpResponse response = client.execute(post);
            InputStream is = response.getEntity().getContent();
            // getContentLength is -1 when the length is unknown, so such responses and bodies
            // under 10 bytes both return null here.
            int lenghtOfFile = (int) response.getEntity().getContentLength();
            if(lenghtOfFile < 10) return null;

            BufferedInputStream bis = new BufferedInputStream(is, 512);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];

            int bis_Result, total = 0;

            // Each read asks for at most 512 bytes and never past the declared length, e.g. 4000
            // bytes take at least 8 reads, the last one asking for 416; end of stream stops early
            // with fewer bytes.
            while (total < lenghtOfFile && (bis_Result = bis.read(chunk, 0, Math.min(chunk.length, lenghtOfFile - total))) != -1) {
                buffer.write(chunk, 0, bis_Result);
                total += bis_Result;
            }

            imageData = buffer.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return imageData;
    }

    public JSONArray getTorcidometro() {
        return fetchJson("http://server.example:3000/tabelabrasileiroseriea2019/torcidometro");
    }

    /**
     * Returns true only when the body, after removing double quotes, lowercasing and trimming,
     * equals true, e.g. "true" or TRUE followed by a newline; any other body, no entity or an
     * error gives false.
     */
    public boolean hasAppliedShield(){
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("http://server.example:3000/tabelabrasileiroseriea2019/times/applyesc");
        post.setHeader("Accept", "application/json; charset=UTF-8");
        post.setHeader("Content-type", "application/x-www-form-urlencoded");
        post.setHeader("Accept-Encoding", "gzip");
        try {
            HttpResponse getResponse = client.execute(post);
            HttpEntity responseEntity = getResponse.getEntity();
            if (responseEntity != null) {
                InputStream instream = responseEntity.getContent();
                Header contentEncoding = getResponse.getFirstHeader("Content-Encoding");
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    instream = new GZIPInputStream(instream);
                }
                String resultString = readStream(instream);
                instream.close();
                resultString = resultString.replace("\"","");
                resultString = resultString.toLowerCase().trim();
                return resultString.equals("true");
            }
        } catch (Exception e) {
            Log.d("teste", e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
        return false;
    }

}
