/*
 * Loads the song catalogue from a bundled JSON asset when the process starts and registers ad view
 * classes with the ad library. PlayService reads songDatas, indexing it with the integers held in
 * playlists.
 */
package jallenor.app.esong31;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mocoplex.adlib.AdlibConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jallenor.app.esong31.Model.SongData;

public class MyAppInfo extends Application {

    public static String ADLIB_API_KEY = "YOUR_ADLIB_API_KEY";
    private String assetDicJson = "kmusic31.json";

    /**
     * A song's position in this list is the number that playlists store.
     */
    public ArrayList<SongData> songDatas = null;

    @Override
    public void onCreate() {

        checkConst();

        BufferedReader dicJson = getBufferedRaader(assetDicJson);

        Gson gson = new Gson();
        Type songListType = new TypeToken<ArrayList<SongData>>(){}.getType();
        // The TypeToken keeps the generic element type, so Gson builds SongData objects rather
        // than maps.
        songDatas = gson.fromJson(dicJson, songListType);
        try {
            dicJson.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        initAds();

        super.onCreate();
    }

    /**
     * Returns null if the asset can't be opened; the exception is only printed.
     */
    public BufferedReader getBufferedRaader(String assetName) {
        BufferedReader reader = null;

        try {
            InputStream inputStream = getAssets().open(assetName);
            reader = new BufferedReader(
                    new InputStreamReader(inputStream));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return reader;
    }

    protected void checkConst() {
    }

    protected void initAds() {

        // Each call maps an ad network name to the class the ad library instantiates for it.
        AdlibConfig.getInstance().bindPlatform("ADAM", "jallenor.app.esong31.ads.SubAdlibAdViewAdam");
        AdlibConfig.getInstance().bindPlatform("ADMOB", "jallenor.app.esong31.ads.SubAdlibAdViewAdmob");
        AdlibConfig.getInstance().bindPlatform("TAD", "jallenor.app.esong31.ads.SubAdlibAdViewTAD");
        AdlibConfig.getInstance().bindPlatform("INMOBI", "jallenor.app.esong31.ads.SubAdlibAdViewInmobi");
        AdlibConfig.getInstance().bindPlatform("ADMIXER", "jallenor.app.esong31.ads.SubAdlibAdViewAdmixer");


    }

}
