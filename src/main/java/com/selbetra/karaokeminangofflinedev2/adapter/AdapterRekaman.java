/*
 * Binds each Rekaman to a row inflated from the layout id given at construction, reusing recycled
 * rows when the list offers them. Each row's three text views are filled from the take's song,
 * band and date getters.
 */
package com.selbetra.karaokeminangofflinedev2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbetra.karaokeminangofflinedev2.R;
import com.selbetra.karaokeminangofflinedev2.model.Rekaman;

import java.util.List;

/**
 * One row per saved take: its song, band and date.
 */
public class AdapterRekaman extends ArrayAdapter<Rekaman> {
    /**
     * Layout inflated for new rows; it must hold TextViews with the ids lagu, band and tanggal.
     */
    int resource;

    public AdapterRekaman(Context context, int resource, List<Rekaman> rekamanList) {
        super(context, resource, rekamanList);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full, because all three texts are overwritten on every
        // call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Rekaman rekaman = getItem(position);
        ((TextView) view.findViewById(R.id.lagu)).setText(rekaman.getLagu());
        ((TextView) view.findViewById(R.id.band)).setText(rekaman.getBand());
        ((TextView) view.findViewById(R.id.tanggal)).setText(rekaman.getTanggal());
        return view;
    }
}
