package com.cylenia.android.pingdomapp.model;

// The "settings" object of GET /api/2.0/settings; the app reads none of its fields.
public class Settings {
}
