/*
 * Replaces the locally stored guides with the server's list. Each start request hands a new
 * UpdateTask to Utils.executeTask. The task downloads and parses a Guides answer, then writes each
 * guide with its agglomeration links, authors and sections through four DAOs. A non-empty download
 * first empties all four tables, so the result mirrors the download, while an empty one keeps the
 * old data. Afterwards the task broadcasts a refresh, records the update time on success and stops
 * the service.
 */
package ru.elvitra.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.database.GuideAgglomerationDAO;
import ru.elvitra.android.database.GuideAuthorDAO;
import ru.elvitra.android.database.GuideSectionDAO;
import ru.elvitra.android.database.GuidesDAO;
import ru.elvitra.android.models.answers.Guides;
import ru.elvitra.android.models.database.Guide;
import ru.elvitra.android.models.database.GuideAuthor;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.Utils;

public class GuidesUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.executeTask(new UpdateTask());

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class UpdateTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute to decide whether to record the
         * update time.
         */
        private boolean isFailed;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();

                insertGuides(httpClient);
            } catch (Exception ex) {
                isFailed = true;
                ex.printStackTrace();
            }

            return null;
        }

        private void insertGuides(HttpClient httpClient) throws IOException {
            GuidesDAO guidesDAO = new GuidesDAO(getApplicationContext());
            GuideAgglomerationDAO guideAgglomerationDAO = new GuideAgglomerationDAO(getApplicationContext());
            GuideAuthorDAO guideAuthorDAO = new GuideAuthorDAO(getApplicationContext());
            GuideSectionDAO guideSectionDAO = new GuideSectionDAO(getApplicationContext());

            HttpResponse response = httpClient.execute(new HttpGet(HttpUtils.getUrl(getApplicationContext(), getString(R.string.get_guides))));
            Guides guides = HttpUtils.getGson().fromJson(new InputStreamReader(response.getEntity().getContent()), Guides.class);

            // Clearing happens only when at least one guide arrived, so an empty list keeps the
            // previous guides, their links, authors and sections.
            if (guides.getGuides().size() > 0) {
                guidesDAO.deleteAll();
                guideAgglomerationDAO.deleteAll();
                guideAuthorDAO.deleteAll();
                guideSectionDAO.deleteAll();
            }
            for (Guide guide : guides.getGuides()) {
                // Related rows are written only when the guide row is created; a result of -1
                // skips that guide's agglomerations, authors and sections.
                if (guidesDAO.create(guide) != -1) {
                    if (guide.getAgglomerations() != null) {
                        guideAgglomerationDAO.createAll(guide.getAgglomerations());
                    }

                    if (guide.getAuthors() != null) {
                        // Each author is saved in its own guarded step: authors with an empty name
                        // are skipped, and an exception for one author is printed without stopping
                        // the others or failing the run.
                        for (GuideAuthor guideAuthor : guide.getAuthors()) {
                            if (guideAuthor != null) {
                                try {
                                    if (!TextUtils.isEmpty(guideAuthor.getName())) {
                                        guideAuthorDAO.create(guideAuthor);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                    try {
                        // getAuthor builds a new record on each call, so the name check and the
                        // create use separate copies made from the same author data.
                        if (guide.getAuthor() != null && !TextUtils.isEmpty(guide.getAuthor().getName())) {
                            guideAuthorDAO.create(guide.getAuthor());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // A guide without sections stores none.
                    guideSectionDAO.createAll(guide.getSections());
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The broadcast happens even when the download or parse failed; the timestamp only
            // after a full run, so a failed one is tried again.
            sendBroadcast(new Intent(Constants.ACTION_REFRESH_GUIDES));
            if (!isFailed) {
                SharedUtils.setLastTimeDatabaseUpdate(getApplicationContext(), System.currentTimeMillis());
            }
            // Stops the service whether or not the run failed; the next start request runs a new
            // task.
            stopSelf();
        }
    }
}
