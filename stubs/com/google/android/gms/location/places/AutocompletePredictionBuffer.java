/*
 * Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer (Google Play
 * services, Places API): the suggestions of one search and its status. Entries may not be read
 * after release().
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBuffer implements Result, Iterable<AutocompletePrediction> {
    private final Status status;
    private List<AutocompletePrediction> predictions;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        this.status = status;
        this.predictions = predictions;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return predictions.size();
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return new ArrayList<>(predictions).iterator();
    }

    public void release() {
        predictions = new ArrayList<>();
    }
}
