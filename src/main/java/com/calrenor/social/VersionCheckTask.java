/*
 * Fetches the app's Play Store page in the background and reads the published version from it,
 * then hands any result to the activity's handler on the main thread.
 */
package com.calrenor.social;

import android.os.AsyncTask;
import android.os.Message;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class VersionCheckTask extends AsyncTask<Object, Object, String> {

    final Main activity;

    public VersionCheckTask(Main activity) {
        this.activity = activity;
    }

    private String getPlayStoreVersion() {
        String playStoreVersion = null;
        String url = "https://play.google.com/store/apps/details?id="
                + activity.getPackageName().trim();

        try {
            Document doc = Jsoup.connect(url).get();
            Elements els = doc
                    .select("[itemprop=softwareVersion]");
            Element el = els.first();
            // first() returns null when nothing matches; the resulting exception, like any network
            // error, gives a null version.
            playStoreVersion = el.text();
        } catch (Exception ex) {
            playStoreVersion = null;
        }
        return playStoreVersion;
    }

    @Override
    protected final String doInBackground(Object... params) {
        return getPlayStoreVersion();
    }

    @Override
    public final void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result != null) {
            Message message = Message.obtain();
            message.what = 2;
            message.obj = result;
            // Message what 2 carries the version string and is delivered after 2.5 seconds; a null
            // result sends nothing.
            activity.handler.sendMessageDelayed(message, 2500L);
        }
    }
}
