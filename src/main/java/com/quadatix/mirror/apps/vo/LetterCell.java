package com.quadatix.mirror.apps.vo;

import androidx.databinding.BaseObservable;

/**
 * The header cell of one index letter in the alphabetical app list.
 */
public class LetterCell extends BaseObservable {

    private final String letter;

    public LetterCell(String letter) {
        this.letter = letter;
    }

    public String getLetter() {
        return letter;
    }
}
