package com.pelnonix.android.ypmobile.enums;

/**
 * What the search screen is searching for. SearchIntent passes it as its ordinal.
 */
public enum SearchType
{
    SEARCH,
    MENU_SEARCH,
    LOCATION_SEARCH,
    BPP_LOCATION_SEARCH,
    VOICE_SEARCH
}
