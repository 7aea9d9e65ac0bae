/*
 * Builds the launcher screen in one pass of onCreate. The auto-record checkbox is read from
 * Preferences and writes every change back to it. The song list is filled synchronously from
 * assets/data.csv on the main thread, and the saved-takes fragment is attached below it. The only
 * value handed to Karaoke is the tapped row's position, so the CSV row order here and in Karaoke
 * must stay the same.
 */
package com.selbetra.karaokeminangofflinedev2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: lists the songs of assets/data.csv (tapping one opens Karaoke on its row index), sets
 * auto-record and shows the saved takes in RekamanGueFragment.
 */
public class HomeAplikasi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_aplikasi);

        final Preferences preferences = new Preferences(this);
        CheckBox autorekam = findViewById(R.id.autorekam);
        // Setting the box before the listener is attached keeps this restore from firing
        // onCheckedChanged and writing the same value back.
        autorekam.setChecked(preferences.getAutoRekam());
        autorekam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setAutorekam(isChecked);
            }
        });

        // Same header skip and split as Karaoke.caridata, so a row index here is Karaoke's "id".
        List<String> judul = new ArrayList<>();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open("data.csv")));
            // Discards the header row, so the first data row becomes list position 0.
            bufferedReader.readLine();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // The limit of 5 keeps any further commas inside the last field; tokens 1 and 2
                // give a title such as Grup Satu - Lagu Pertama.
                String[] tokens = line.split(",", 5);
                judul.add(tokens[1] + " - " + tokens[2]);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ListView daftarlagu = findViewById(R.id.daftarlagu);
        daftarlagu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, judul));
        daftarlagu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeAplikasi.this, Karaoke.class);
                intent.putExtra("id", position);
                startActivity(intent);
            }
        });

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new RekamanGueFragment()).commit();
        }
    }
}
