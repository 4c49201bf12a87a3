package com.cylenia.android.pingdomapp.utility;

// Keys of outside services
public class CyleniaKey {
    public static final String GOOGLE_ANALYTICS = "UA-XXXXXXXX-X";
}
