package com.elralio.test.Class;

import java.util.ArrayList;

public class WordFiller {

    /**
     * Search all the previous sessions and add again the words the user struggled with.
     *
     * @param result      List of words from which words are randomly proposed in the Validation
     *                    phase by the application to the user.
     * @param prevSession User session previously done by the User.
     * @return le résultat auquel est ajouté, 20 fois, chaque mot ayant eu plus d'un essai et
     * dont le nombre d'essais est égal au nombre de tentatives enregistrées.
     */
    public ArrayList<String> fillPrevSessionWordLexique(ArrayList<String> result, ArrayList<UserVocalSession> prevSession) {
        if (prevSession != null && !prevSession.isEmpty()) {
            for (UserVocalSession us : prevSession) {
                if (us != null) {
                    for (Word w : us.getUserPerf()) {
                        //if mot n'est pas parfait && essais usr == nombre de tentatives enregistrées
                        if (w.getAttempt() > 1 && w.getAttempt() == w.getUserListAttempt().size()) {
                            for (int i = 20; i > 0; i--) {
                                result.add(w.getWordAsked());
                            }
                        }
                    }
                }

            }
        }
        return result;
    }

}
