package com.ralsarex.mobile72.ah.data.utils;

/**
 * Shared instance obtained by the member list screens. No conversion method is used by them.
 */
public class CharacterParser {

    private static CharacterParser sInstance;

    private CharacterParser() {
    }

    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }
}
