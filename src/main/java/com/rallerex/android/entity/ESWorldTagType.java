/*
 * Kinds of world tag; getMediaUrl handles only Photo and Video.
 */
package com.rallerex.android.entity;

public enum ESWorldTagType {
    Unknown,
    Memo,
    Text,
    Photo,
    Video,
    Swf,
    Empty
};
