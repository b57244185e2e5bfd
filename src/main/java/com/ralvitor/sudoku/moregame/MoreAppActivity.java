/*
 * Reads the cached more-apps JSON from preferences and turns it into two lists filled side by
 * side: display names and package IDs. The adapter shows the names, and the click handler reads
 * the package at the same position to build a store link.
 */
package com.ralvitor.sudoku.moregame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvitor.sudoku.GameSound;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.utils.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the apps that FetchData cached under MORE_APP_DATA, a JSON array of objects with "name"
 * and "package". A tap opens that app's store page. With nothing cached the list is empty.
 */
public class MoreAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSound.getInstance().playOnClickSound();
                MoreAppActivity.this.finish();
            }
        });

        final List<String> names = new ArrayList<>();
        final List<String> packages = new ArrayList<>();
        // Null means nothing has been cached yet, and the screen then opens with an empty list
        // instead of failing.
        String json = SharedPrefsHelper.getInstance().get(FetchData.MORE_APP_DATA);
        if (json != null) {
            // A malformed document is only logged; the screen still opens and shows whatever
            // entries were read before the error.
            try {
                JSONArray apps = new JSONArray(json);
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    names.add(app.getString("name"));
                    packages.add(app.getString("package"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ListView listApps = findViewById(R.id.listApps);
        // The adapter is given the names list itself and shows each name in one plain text row.
        listApps.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameSound.getInstance().playOnClickSound();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packages.get(position))));
            }
        });
    }
}
