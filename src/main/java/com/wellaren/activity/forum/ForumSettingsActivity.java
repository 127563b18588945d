package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's settings screen; no card leads to it yet, and it shows only its title.
 */
public class ForumSettingsActivity extends AppCompatActivity {
}
