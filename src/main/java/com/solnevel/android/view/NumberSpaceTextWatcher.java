/*
 * Keeps an EditText's digits split into space-separated groups of groupSize while the user types,
 * and moves the cursor so it stays beside the digit just typed or deleted. For each edit the three
 * TextWatcher callbacks run in order. beforeTextChanged records the old length, digit count, space
 * count and cursor. onTextChanged decides whether to reformat and how far to shift the cursor, and
 * afterTextChanged rebuilds the text and sets the selection. The formatting flag lets the watcher
 * ignore the nested change that its own replace causes.
 */
package com.solnevel.android.view;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

/**
 * Formats a number by inserting a space after every group of digits.
 */
public class NumberSpaceTextWatcher implements TextWatcher {

    private StringBuffer buffer = new StringBuffer();

    private boolean formatting;
    private boolean needsOffset;
    private boolean insertedPending;

    private int groupSize;
    private int beforeLength;
    private int beforeDigitCount;
    private int offset;
    private int spaceCount;
    private int beforeSelection;
    private int insertedLength;

    private final EditText editText;

    /**
     * A NUMBER input type is switched to TEXT so that spaces can be stored, and the key listener
     * then limits typing to digits and space. Any input type other than NUMBER or TEXT is
     * rejected.
     */
    public NumberSpaceTextWatcher(EditText editText, int groupSize) {
        if (editText.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setKeyListener(new SpaceDigitsKeyListener());
        } else if (editText.getInputType() != InputType.TYPE_CLASS_TEXT) {
            throw new IllegalArgumentException("NumberSpaceTextWatcher only support TEXT and NUMBER InputType!");
        }
        this.editText = editText;
        this.groupSize = groupSize;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeLength = s.length();
        beforeDigitCount = s.toString().replaceAll(" ", "").length();
        beforeSelection = editText.getSelectionEnd();
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
        spaceCount = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                spaceCount++;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int totalLength = s.length();
        int digitCount = s.toString().replaceAll(" ", "").length();
        // A single change that adds at least groupSize characters, such as a paste, is marked so
        // the cursor can later jump past the spaces that get inserted.
        if (groupSize >= 2 && count >= groupSize) {
            insertedPending = true;
            insertedLength = count;
        } else {
            insertedPending = false;
            insertedLength = 0;
        }
        // A true flag here means this call comes from the s.replace in afterTextChanged, so the
        // flag is reset and nothing is reformatted.
        if (formatting) {
            formatting = false;
            return;
        }

        // Ignores text shorter than one full group.
        if (totalLength <= groupSize - 1) {
            formatting = false;
            return;
        }

        // Ignores the unchanged text.
        if (beforeLength == totalLength && beforeDigitCount == digitCount) {
            formatting = false;
            return;
        }

        formatting = true;
        if (before == 1 && count == 0) {
            needsOffset = false;
        } else {
            // The expected digit count assumes every removed and added character was a digit.
            // Example: with 4-digit groups, selecting " 5" in "1234 5" and typing "6" gives
            // 6-1-2+1 = 4 expected, but "12346" holds 5 digits, so the offset is 1.
            needsOffset = beforeLength - spaceCount - before + count != digitCount;
        }
        if (needsOffset) {
            offset = digitCount - (beforeLength - spaceCount - before + count);
        } else {
            offset = 0;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            int selectionEnd = editText.getSelectionEnd();
            buffer.append(s.toString().replace(" ", ""));
            int count = 0;
            for (int i = 0; i < buffer.length(); i++) {
                // Spaces go at indices groupSize*(n+1)+n. With groupSize 4 that is 4, 9 and 14, so
                // "123456789" becomes "1234 5678 9". The loop re-reads the length after each
                // insert.
                if (i == (groupSize * (count + 1) + count)) {
                    count++;
                    buffer.insert(i, ' ');
                }
            }
            if (insertedPending) {
                // Pasting 8 digits with groupSize 4 adds 2 spaces before the cursor, so the cursor
                // moves right by 8/4 = 2.
                selectionEnd += insertedLength / groupSize;
                insertedPending = false;
            } else if (needsOffset) {
                selectionEnd += offset;
            } else {
                // With groupSize 4, typing "5" after "1234" leaves the cursor at 5, between the
                // new space and the 5, so it moves on to 6. Deleting the "5" from "1234 5" leaves
                // the cursor at 5 with beforeSelection 6, so it moves back to 4.
                if (selectionEnd % (groupSize + 1) == 0) {
                    if (beforeSelection <=selectionEnd) {
                        selectionEnd++;
                    } else {
                        selectionEnd--;
                    }
                }
            }
            String result = buffer.toString();
            // Keeps the cursor inside the new text, since the offsets above can overshoot either
            // end.
            if (selectionEnd > result.length()) {
                selectionEnd = result.length();
            } else if (selectionEnd < 0) {
                selectionEnd = 0;
            }
            // The replace fires the watcher's callbacks again. onTextChanged then sees formatting
            // set and clears it, so the nested afterTextChanged does no work.
            s.replace(0, s.length(), result);
            Selection.setSelection(editText.getText(), selectionEnd);
        }
    }

    private class SpaceDigitsKeyListener extends DigitsKeyListener {
        private char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' '};

        @Override
        protected char[] getAcceptedChars() {
            return digits;
        }
    }
}
