package com.elralio.test.Class;

import android.content.Context;

public class CustomPhoneme {

    /**
     * Check if two words corresponds to the same phoneme
     * @param context context to access assets
     * @param curWord well said word
     * @param usrWord user word
     * @param id id to open the assets
     * @return if word are both succeed
     */
    public boolean checkIfMatch(Context context, String curWord, String usrWord, int id) {
        MyFileManager fileManager = new MyFileManager();
        String curPhoneme = fileManager.readFileForPhoneme(context, id, curWord);
        String usrPhoneme = fileManager.readFileForPhoneme(context, id, usrWord);
        if (curPhoneme.equals("") || usrPhoneme.equals("")) {
            return false;
        } else {
            return usrPhoneme.equals(curPhoneme);
        }
    }

}
