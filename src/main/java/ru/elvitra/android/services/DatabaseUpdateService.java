/*
 * Refreshes five local reference tables from the server: cities, categories, cuisines kept through
 * KitchensDAO, amenities and metro stations. Each start request hands a new UpdateTask to
 * Utils.executeTask. The task downloads each list over HTTP in a fixed order, parses it with the
 * shared Gson instance and merges it into its table through a DAO. The first exception ends the
 * run, skips the remaining lists and marks it failed, while lists already merged keep their
 * changes. Back on the main thread, the task records the update time only on success and then
 * stops the service.
 */
package ru.elvitra.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.database.AmenityDAO;
import ru.elvitra.android.database.CategoriesDAO;
import ru.elvitra.android.database.CitiesDAO;
import ru.elvitra.android.database.KitchensDAO;
import ru.elvitra.android.database.MetroDAO;
import ru.elvitra.android.models.Agglomeration;
import ru.elvitra.android.models.database.Amenity;
import ru.elvitra.android.models.database.Category;
import ru.elvitra.android.models.database.Kitchen;
import ru.elvitra.android.models.database.Metro;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.Utils;

public class DatabaseUpdateService extends Service {

    /**
     * START_NOT_STICKY means Android does not recreate the service after its process is killed;
     * the next explicit start runs a fresh refresh.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Utils.executeTask(new UpdateTask());

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    private class UpdateTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read afterwards in onPostExecute to decide whether the run
         * counts as complete.
         */
        private boolean isFailed;

        @Override
        protected Void doInBackground(Void... params) {
            // Cities come first. Any exception, such as a network error or a failed parse, jumps
            // to the catch and leaves every later list untouched.
            try {
                HttpClient httpClient = new DefaultHttpClient();

                insertCities(httpClient);

                insertCategories(httpClient);

                insertKitchens(httpClient);

                insertAmenities(httpClient);

                insertMetro(httpClient);
            } catch (Exception ex) {
                isFailed = true;
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Merge example: stored ids {a, b, c}, downloaded [b, d]. b is removed from the previous
         * list, and its row is deleted and recreated from the download. d finds no match and is
         * created. The loop leaves {a, c}, which the final block deletes, so the table ends with
         * rows b and d, both as downloaded.
         */
        private void insertCategories(HttpClient httpClient) throws IOException {
            CategoriesDAO categoriesDAO = new CategoriesDAO(getApplicationContext());

            HttpResponse response = httpClient.execute(new HttpGet(HttpUtils.getUrl(getApplicationContext(), getString(R.string.get_categories))));
            Category[] categories = HttpUtils.getGson().fromJson(new InputStreamReader(response.getEntity().getContent()), Category[].class);

            List<Category> previousCategories = categoriesDAO.readAllAsc();
            // Taken before the loop, because the loop shrinks previousCategories as it finds
            // matches.
            boolean isEmpty = previousCategories.isEmpty();

            // Each downloaded category drops its match from previousCategories, so what remains
            // are ids missing from the download. Delete-then-create makes the stored row equal the
            // downloaded one, and a duplicate id in the download leaves its last copy.
            for (Category category : categories) {
                for (int i = 0; i < previousCategories.size(); i++) {
                    if (previousCategories.get(i).getId().equals(category.getId())) {
                        previousCategories.remove(i);
                        break;
                    }
                }

                categoriesDAO.deleteWhere(Category.COLUMN_ID, category.getId());
                categoriesDAO.create(category);
            }

            // Removes stored categories the server no longer lists; an empty download therefore
            // deletes every stored category.
            if (!isEmpty) {
                for (Category category : previousCategories) {
                    categoriesDAO.deleteWhere(Category.COLUMN_ID, category.getId());
                }
            }
        }

        /**
         * Same merge as insertCategories, applied to the cuisines list and kept through
         * KitchensDAO.
         */
        private void insertKitchens(HttpClient httpClient) throws IOException {
            KitchensDAO kitchensDAO = new KitchensDAO(getApplicationContext());

            HttpResponse response = httpClient.execute(new HttpGet(HttpUtils.getUrl(getApplicationContext(), getString(R.string.get_cuisines))));
            Kitchen[] kitchens = HttpUtils.getGson().fromJson(new InputStreamReader(response.getEntity().getContent()), Kitchen[].class);

            List<Kitchen> previousKitchens = kitchensDAO.readAllAsc();
            boolean isEmpty = previousKitchens.isEmpty();

            for (Kitchen kitchen : kitchens) {
                for (int i = 0; i < previousKitchens.size(); i++) {
                    if (previousKitchens.get(i).getId().equals(kitchen.getId())) {
                        previousKitchens.remove(i);
                        break;
                    }
                }

                kitchensDAO.deleteWhere(Kitchen.COLUMN_ID, kitchen.getId());
                kitchensDAO.create(kitchen);
            }

            if (!isEmpty) {
                for (Kitchen kitchen : previousKitchens) {
                    kitchensDAO.deleteWhere(Kitchen.COLUMN_ID, kitchen.getId());
                }
            }
        }

        /**
         * Same merge as insertCategories, applied to the amenities list.
         */
        private void insertAmenities(HttpClient httpClient) throws IOException {
            AmenityDAO amenityDAO = new AmenityDAO(getApplicationContext());

            HttpResponse response = httpClient.execute(new HttpGet(HttpUtils.getUrl(getApplicationContext(), getString(R.string.get_amenities))));
            Amenity[] amenities = HttpUtils.getGson().fromJson(new InputStreamReader(response.getEntity().getContent()), Amenity[].class);

            List<Amenity> previousAmenities = amenityDAO.readAllAsc();
            boolean isEmpty = previousAmenities.isEmpty();

            for (Amenity amenity : amenities) {
                for (int i = 0; i < previousAmenities.size(); i++) {
                    if (previousAmenities.get(i).getId().equals(amenity.getId())) {
                        previousAmenities.remove(i);
                        break;
                    }
                }

                amenityDAO.deleteWhere(Amenity.COLUMN_ID, amenity.getId());
                amenityDAO.create(amenity);
            }

            if (!isEmpty) {
                for (Amenity amenity : previousAmenities) {
                    amenityDAO.deleteWhere(Amenity.COLUMN_ID, amenity.getId());
                }
            }
        }

        /**
         * Same merge as insertCategories for cities, with one extra step before each insert.
         */
        private void insertCities(HttpClient httpClient) throws IOException {
            CitiesDAO citiesDAO = new CitiesDAO(getApplicationContext());

            HttpResponse response = httpClient.execute(new HttpGet(HttpUtils.getUrl(getApplicationContext(), getString(R.string.get_cities))));
            Agglomeration[] cities = HttpUtils.getGson().fromJson(new InputStreamReader(response.getEntity().getContent()), Agglomeration[].class);

            List<Agglomeration> previousCities = citiesDAO.readAllAsc();
            boolean isEmpty = previousCities.isEmpty();
            for (Agglomeration city : cities) {
                for (int i = 0; i < previousCities.size(); i++) {
                    if (previousCities.get(i).getId().equals(city.getId())) {
                        previousCities.remove(i);
                        break;
                    }
                }

                citiesDAO.deleteWhere(Agglomeration.COLUMN_ID, city.getId());

                // Copies the centroid's lat and lon into the latitude and longitude fields of the
                // object being saved.
                Agglomeration.Centroid point = city.getCentroid();
                city.setLatitude(point.getLat());
                city.setLongitude(point.getLon());
                citiesDAO.create(city);
            }

            if (!isEmpty) {
                for (Agglomeration city : previousCities) {
                    citiesDAO.deleteWhere(Agglomeration.COLUMN_ID, city.getId());
                }
            }
        }

        /**
         * Same merge as insertCategories, applied to metro stations; a color of "null" text is
         * handled by Metro.getColor when read.
         */
        private void insertMetro(HttpClient httpClient) throws IOException {
            MetroDAO metroDAO = new MetroDAO(getApplicationContext());

            HttpResponse response = httpClient.execute(new HttpGet(HttpUtils.getUrl(getApplicationContext(), getString(R.string.get_metro))));
            Metro[] metros = HttpUtils.getGson().fromJson(new InputStreamReader(response.getEntity().getContent()), Metro[].class);
            List<Metro> previousMetros = metroDAO.readAllAsc();
            boolean isEmpty = previousMetros.isEmpty();
            for (Metro metro : metros) {
                for (int i = 0; i < previousMetros.size(); i++) {
                    if (previousMetros.get(i).getId().equals(metro.getId())) {
                        previousMetros.remove(i);
                        break;
                    }
                }

                metroDAO.deleteWhere(Metro.COLUMN_ID, metro.getId());
                metroDAO.create(metro);
            }

            if (!isEmpty) {
                for (Metro metro : previousMetros) {
                    metroDAO.deleteWhere(Metro.COLUMN_ID, metro.getId());
                }
            }

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // This runs on the main thread after the background work. The timestamp is written only
            // when every step went through, so a failed refresh is tried again.
            if (!isFailed) {
                SharedUtils.setLastTimeDatabaseUpdate(getApplicationContext(), System.currentTimeMillis());
            }
            // Stops the service after both outcomes; a later start request runs a new task.
            stopSelf();
        }
    }
}
