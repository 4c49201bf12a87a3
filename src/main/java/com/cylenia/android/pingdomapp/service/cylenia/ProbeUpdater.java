package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.HTTPRequest;
import com.cylenia.android.pingdomapp.model.Probe;
import com.cylenia.android.pingdomapp.store.ProbeDataSource;
import com.cylenia.android.pingdomapp.store.TableDatesDataSource;

import java.util.List;

/**
 * Provides updating of list of available the probe servers from Cylenia API.
 */
public class ProbeUpdater {
    private static final String LOG_TAG = ProbeUpdater.class.getName();

    private static final boolean LOG_ENABLED = false;

    private static final long defaultUpdatePeriod = 26310000000l; // 304 days
    private static final long minUpdatePeriod = 60 * 1000; // 60 sec.

    ProbeDataSource probeDataSource;
    TableDatesDataSource tableDatesDataSource;
    HTTPFetcher httpFetcher;

    long updatePeriod = defaultUpdatePeriod;

    /**
     * Private class representing JSON response by rest service.
     */
    private static class ProbeServerList {
        @SerializedName("probes")
        public List<Probe> probes;
    }

    /**
     * Creates checker for Probe.
     * @param probeDataSource Probe data source.
     * @param tableDatesDataSource Dates table data source.
     * @param httpFetcher The http fetcher.
     */
    public ProbeUpdater(ProbeDataSource probeDataSource, TableDatesDataSource tableDatesDataSource, HTTPFetcher httpFetcher) {
        if(probeDataSource == null) {
            throw new NullPointerException("Probe data source is null.");
        }
        if(tableDatesDataSource == null) {
            throw new NullPointerException("Table dates data source is null.");
        }

        if(httpFetcher == null) {
            throw new NullPointerException("HTTP fetcher is null.");
        }

        this.probeDataSource = probeDataSource;
        this.tableDatesDataSource = tableDatesDataSource;
        this.httpFetcher = httpFetcher;
    }

    public long getUpdatePeriod() {
        return updatePeriod;
    }

    public void setUpdatePeriod(long period) {
        if(period < minUpdatePeriod) {
            throw new IllegalArgumentException("Period is less than " + minUpdatePeriod + ": " + period);
        }

        updatePeriod = period;
    }

    /**
     * Checks the probe list is up to date basing on the current modification date
     * and the probe update period.
     *
     * @return "true" if up to date, "false" otherwise.
     */
    public boolean isUpToDate() {
        long modDate = this.tableDatesDataSource.getProbeTableModificationDate();
        long now = System.currentTimeMillis();

        return ( modDate + this.updatePeriod > now);
    }

    /**
     * Performs check and conditional update if required.
     */
    public void updateIfNeeded(Intent intent) {
        if(!this.isUpToDate()) {
            List<Probe> probes = this.fetchProbesFromServer(intent);

            if(probes != null) {
                this.updateProbesDataSource(probes);
                this.updateTableDatesDataSource();
            }
        }
    }

    /**
     * Fetches the list of probes from the server.
     *
     * @return List of probes.
     */
    @Nullable
    private List<Probe> fetchProbesFromServer(Intent cyleniaServiceIntent) {
        List<Probe> probes = null;

        Uri uri = this.createUri();
        HTTPRequest request = this.createHttpRequest(cyleniaServiceIntent, uri);

        this.httpFetcher.fetch(request);
        byte[] response = this.httpFetcher.getResponseData();
        int responseCode = this.httpFetcher.getResponseCode();

        CyleniaResponse.CyleniaResponseStatus status = CyleniaResponse.statusForCode(responseCode);

        if (status == CyleniaResponse.CyleniaResponseStatus.OK) {
            if(response != null) {
                Gson gson = new Gson();
                ProbeServerList probeServerList = gson.fromJson(new String(response), ProbeServerList.class);

                probes = probeServerList.probes;
            }
        }

        return probes;
    }

    /**
     *  Creates URI pointing to the Cylenia API.
     *  @return Uri.
     */
    private Uri createUri() {
        Uri.Builder uri_builder = new Uri.Builder();
        uri_builder.scheme("https");
        uri_builder.authority("api.cylenia.com");
        uri_builder.path("/api/2.0/probes");

        Uri uri = uri_builder.build();
        return uri;
    }

    /**
     * Updates the probes table by new values.
     *
     * @param probes The list of probes.
     */
    private void updateProbesDataSource(List<Probe> probes) {
        this.probeDataSource.deleteAllProbes();
        this.probeDataSource.insertProbes(probes);
    }

    /**
     * Updates the table modification dates.
     */
    private void updateTableDatesDataSource() {
        long now = System.currentTimeMillis();
        this.tableDatesDataSource.setProbeTableModificationDate(now);
    }


    /**
     * Creates HTTP request basing on the service request.
     *
     * @param cyleniaServiceIntent Cylenia service intent.
     * @param uri The request URI.
     * @return HTTP request.
     */
    private HTTPRequest createHttpRequest(Intent cyleniaServiceIntent, Uri uri) {
        String username = cyleniaServiceIntent.getStringExtra(CyleniaService.EXTRA_REQUEST_USERNAME);
        String password = cyleniaServiceIntent.getStringExtra(CyleniaService.EXTRA_REQUEST_PASSWORD);
        String appKey = cyleniaServiceIntent.getStringExtra(CyleniaService.EXTRA_REQUEST_API_KEY);
        long accountId = cyleniaServiceIntent.getLongExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, -1);
        HTTPRequest httpRequest = new HTTPRequest(username, password, accountId, appKey);

        httpRequest.setHttpMethod(HTTPFetcher.HTTPMethod.GET);
        httpRequest.setUri(uri);

        return httpRequest;
    }
}
