/*
 * Runs a pronunciation exercise: it shows a randomly chosen word, listens through a Vosk
 * SpeechService, checks each recognized phrase against the word with CustomPhoneme, and keeps a
 * running score. The start button asks MainActivity for a state dialog, and confirming it reaches
 * call(), which loads the word list and goes through launchSession() into openOrCloseSession().
 * That method opens a session when speechService is null and closes it otherwise, showing the
 * final percentage and saving the UserVocalSession. Recognized text arrives in onResult and goes
 * to checkSpeechMatch; each word change stores the previous word's attempts and audio through
 * updateUserPerf.
 */
package com.elralio.test.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elralio.test.Class.AudioRecordUtil;
import com.elralio.test.Class.CustomPhoneme;
import com.elralio.test.Class.MyFileManager;
import com.elralio.test.Class.UserVocalSession;
import com.elralio.test.Class.Word;
import com.elralio.test.Class.WordFiller;
import com.elralio.test.Interface.StateDialogInterface;
import com.elralio.test.MainActivity;
import com.elralio.test.R;
import com.google.gson.Gson;
import com.visualizer.amplitude.AudioRecordView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.vosk.LibVosk;
import org.vosk.LogLevel;
import org.vosk.Model;
import org.vosk.Recognizer;
import org.vosk.android.RecognitionListener;
import org.vosk.android.SpeechService;

public class VocalFragment  extends BottomNavigationFragment  implements RecognitionListener, StateDialogInterface{
    /**
     * Both state codes are read only by setUiState, which uses them to pick the result text and
     * the session button label.
     */
    private static final int STATE_DONE = 1;
    private static final int STATE_MIC = 2;
    private TextView wordView;
    private TextView resultView;
    private TextView percentView;
    private AudioRecordView audioRecordView;
    private Button openOrCloseSessionButton;
    private Button changeWordButton;
    private Button startButton;
    private Model model;
    private SpeechService speechService;
    private Context myContext;
    private String modalite;
    private ArrayList<String> wordsList;
    /**
     * Incremented each time a word is shown, so it is one more than the number of words finished;
     * scores divide by count - 1.
     */
    private Integer count = 0;
    private String currentWord;
    private Word currentWordPerf;
    /**
     * Adds 1/attempt for each matched word, so a match on the second try adds 0.5.
     */
    private Double succeed = 0.0;
    private Integer attempt = 0;
    private UserVocalSession userVocalSession = null;
    /**
     * Set to 1 after the first tap so that later taps open no further dialog; call() and cancel()
     * set it back to 0.
     */
    private int ifPressed =0;
    public VocalFragment() {
        super(R.layout.fragment_vocal);
    }



    private MainActivity mActivity;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myContext = getContext();
        modalite = "reconnaissance_vocale";
            wordView = view.findViewById(R.id.word_text);
            resultView = view.findViewById(R.id.result_text);
            percentView = view.findViewById(R.id.percent_text);
            audioRecordView = view.findViewById(R.id.visualizer);

            openOrCloseSessionButton = view.findViewById(R.id.button);
            changeWordButton = view.findViewById(R.id.button2);
            startButton = view.findViewById(R.id.button3);
            resultView.setMovementMethod(new ScrollingMovementMethod());
        mActivity = (MainActivity) getActivity();
        // Fields can outlive the view, so an open session is restored onto the newly found
        // widgets.
        reviveViewIfNeeded();
        changeWordButton.setOnClickListener(item-> userChangeWord());
        openOrCloseSessionButton.setOnClickListener(item->openOrCloseSession());
        startButton.setOnClickListener(item->{
            if(mActivity!=null && ifPressed==0)
            {
                mActivity.stateShowDialog(this);
            }
            ifPressed=1;
        });
    }


    /**
     * Does anything only when a session object exists: it refreshes the score and, if recognition
     * was running, replaces the service with a new one that listens to this fragment before
     * showing the current word again.
     */
    private void reviveViewIfNeeded() {
        if(userVocalSession!=null)
        {
            updateScore();
            if(speechService!=null)
            {
                stopSpeechService();
                createSpeechService();
                setUiState(STATE_MIC);
            }else
            {
                setUiState(STATE_DONE);
            }
            currentWordPerf.setWordAsked(currentWord);
            wordView.setText(currentWord);
        }
    }

    private void createSpeechService(){
        try {
            // The recognizer and the service use the same 16000 Hz rate; an IOException is shown
            // as text in resultView.
            Recognizer recognizer = new Recognizer(model, 16000.0f);
            speechService = new SpeechService(recognizer, 16000.0f);
            speechService.startListening(this);
        } catch (IOException e) {
            setErrorState(e.getMessage());
        }
    }

    private void launchSession()
    {
        Activity activity = getActivity();
        // The assignment inside the condition copies MainActivity's model into this fragment; if
        // it is null, no session starts.
        if (activity != null &&
                activity.getIntent() != null &&
                (model = ((MainActivity) getActivity()).model) != null) {
            // Picking the word first makes count 1, so updateScore shows no score until a word is
            // finished.
            changeWordToSay();
            openOrCloseSession();
        }
    }

    /**
     * Math.max(count - 1, 1) prevents division by zero; for example succeed 2.5 with count 4 gives
     * 2.5 * 100 / 3 = 83.3%.
     */
    private void resetSession()
    {
        if(mActivity.accord_partage)
        {
            percentView.setText("Session terminée !" +"\nVotre pourcentage de reussite est de " + new DecimalFormat("##.#").format((succeed*100/Math.max(count-1,1))) + "%"+"\nVos données ont bien été envoyées à ElraLio");
        }else
        {
            percentView.setText("Session terminée !" +"\nVotre pourcentage de reussite est de " + new DecimalFormat("#.##").format((succeed*100/Math.max(count-1,1))) + "%");
        }
        count=0;
        succeed=0.0;
        // The service is stopped before the next word is picked, so the updateUserPerf call inside
        // changeWordToSay stores the last word but does not restart recording.
        stopSpeechService();
        changeWordToSay();
    }

    private void openOrCloseSession()
    {
        MyFileManager myFileManager = new MyFileManager();
        // The word list is rebuilt on every open or close by merging it with the words from the
        // previous session file.
        wordsList = new WordFiller().fillPrevSessionWordLexique(wordsList, myFileManager.readFileForVocalSession(myContext));
        numbOfWord = wordsList.size();
        if(speechService!=null)
        {
            setUiState(STATE_DONE);
            stopRecording();
            resetSession();
            // Runs after resetSession, so the last word's attempts are already in the session when
            // it is saved.
            savePerf();
            setStartButtonVisible();
        }
        else if(model!=null)
        {
            percentView.setText("");
            setUiState(STATE_MIC);
            // Each opened session starts a new record that carries the state chosen in the dialog
            // and the user hash.
            userVocalSession = new UserVocalSession();
            userVocalSession.setState(mActivity.state);
            userVocalSession.setHashUser(mActivity.userHash);
            createSpeechService();
            startRecording();
        }
    }

    /**
     * Saves nothing for a session with no words; otherwise it stamps the date, posts the data when
     * sharing is allowed, and writes the session as JSON to internal storage.
     */
    private void savePerf()
    {
        if(!userVocalSession.isEmpty()) {
            userVocalSession.setDate(Calendar.getInstance().getTime());
            if(mActivity.accord_partage){
                preparePost();
            }
            Gson gson = new Gson();
            new MyFileManager().writePerfOnInternalStorage(myContext, gson.toJson(userVocalSession), MyFileManager.directoryVocalName, MyFileManager.fileVocalBaseName);
        }
    }


    /**
     * Does nothing when the fragment has no view.
     */
    private void setUiState(int state) {
        View view = getView();
        if (view != null) {
            switch (state) {
                case STATE_DONE:
                    resultView.setText(R.string.session_end);
                    ((Button) view.findViewById(R.id.button)).setText(R.string.button_record_text_off);
                    break;
                case STATE_MIC:
                    resultView.setText(R.string.say_something);
                    ((Button) view.findViewById(R.id.button)).setText(R.string.button_record_text_on);
                    break;
            }
        }
    }

    /**
     * Skipped while count is 1, when no word is finished; for succeed 1.5 and count 3 it shows
     * 75.0 with 1.5/2 and stores 75.0 as the session mark.
     */
    private void updateScore()
    {
        if(count!=1) {
            Double score = (succeed * 100) / (count - 1);
            String newScore = String.format(Locale.US, "%.1f", score);
            String newSucceed = String.format(Locale.US, "%.1f", succeed);
            String res = (newScore + getString(R.string.result_word_number_text) + " " + newSucceed + "/" + (count - 1));

            if(userVocalSession!= null)
            {
                userVocalSession.setMark(score);
            }
            percentView.setText(res);
        }
    }

    @Override
    public void onPartialResult(String s) {

    }

    @Override
    public void onFinalResult(String s) {

    }

    private void setPause(boolean paused)
    {
        if(speechService != null)
        {
            speechService.setPause(paused);
        }
    }

    /**
     * The order matters: count is raised and the previous word is stored before currentWordPerf
     * and attempt are replaced, and recognition is paused while the word changes.
     */
    private void changeWordToSay()
    {
        Random rand = new Random();
        ++count;
        updateUserPerf();
        setPause(true);
        // nextInt needs numbOfWord to be positive and no larger than the list size.
        currentWord = wordsList.get(rand.nextInt(numbOfWord));
        currentWordPerf = new Word();
        currentWordPerf.setWordAsked(currentWord);
        wordView.setText(currentWord);
        resultView.setText("");
        updateScore();
        attempt=0;
        setPause(false);
    }

    /**
     * Every recognized phrase counts as one attempt and is stored, whether or not it matches the
     * word.
     */
    private void checkSpeechMatch(String text)
    {
        ++attempt;
        currentWordPerf.addNewAttempt(text);
        CustomPhoneme customPhoneme = new CustomPhoneme();
        boolean matches = customPhoneme.checkIfMatch(myContext,text,currentWord,R.raw.final_tab);
        if(matches)
        {
            // Fewer attempts earn a higher share of the point
            succeed+=1.0/attempt;
            appendColoredText(resultView,currentWord,Color.GREEN);
            // The one-second delay keeps the green word on screen before the next word replaces
            // it.
            new Handler().postDelayed(() -> {
                changeWordToSay();
            }, 1000);
        }else
        {
            appendColoredText(resultView,text,Color.RED);
        }
    }

    private void userChangeWord()
    {
        // "***" marks a skipped word; attempt is not raised, so a word skipped with no spoken
        // attempt is not added to the session.
        currentWordPerf.addNewAttempt("***");
        changeWordToSay();
    }

    /**
     * Recording stops first so the buffer holds only this word's audio; the buffer is
     * Base64-encoded into the word and released. Recording restarts only while a speech service
     * exists.
     */
    private void updateUserPerf()
    {
        stopRecording();
        if(attempt>0 && userVocalSession!=null)
        {
            currentWordPerf.setAttempt(attempt);
            currentWordPerf.setAttemptWordDate(Calendar.getInstance().getTime());
            currentWordPerf.setOutput(Base64.encodeToString(AudioRecordUtil.getInstance().getBuffer(), Base64.DEFAULT));
            AudioRecordUtil.getInstance().releaseOutput();
            userVocalSession.addWordToUserSession(currentWordPerf);
        }
        if(speechService != null)
        {
            startRecording();
        }
    }

    /**
     * append gives the TextView an editable buffer, which makes the cast to Spannable valid; the
     * color span covers the new text and its newline.
     */
    public static void appendColoredText(TextView tv, String text, int color) {
        int start = tv.getText().length();
        tv.append(text+"\n");
        int end = tv.getText().length();

        Spannable spannableText = (Spannable) tv.getText();
        spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);
    }

    private void setErrorState(String message) {
        resultView.setText(message);
    }

    private void startRecording()
    {
        AudioRecordUtil.getInstance().start();
    }
    private void stopRecording()
    {
        AudioRecordUtil.getInstance().stop();
    }
    /**
     * Setting the field to null is how the other methods detect that no session is open.
     */
    private void stopSpeechService(){
        if (speechService != null) {
            speechService.stop();
            speechService = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recognition resumes and pauses with the fragment's lifecycle; with no service these
        // calls do nothing.
        setPause(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        setPause(true);
    }

    /**
     * Vosk returns JSON whose "text" field holds the hypothesis; an empty hypothesis is ignored.
     */
    @Override
    public void onResult(String s) {
        String text = null;
        try {
            JSONObject test = new JSONObject(s);
            text = (String) test.get("text");
            if(!text.equals("")) {
                checkSpeechMatch(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e) {
        setErrorState(e.getMessage());
    }

    /**
     * Ends listening and shows the finished state without going through resetSession or savePerf.
     */
    @Override
    public void onTimeout() {
        AudioRecordUtil.getInstance().stop();
        stopSpeechService();
        setUiState(STATE_DONE);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AudioRecordUtil.getInstance().stop();
        stopSpeechService();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs when the state dialog is confirmed: it hides the start button, loads the words from
     * R.raw.constant_word and starts only if the list is not empty.
     */
    @Override
    public void call() {
        ifPressed=0;
        setStartButtonInvisible();
        LibVosk.setLogLevel(LogLevel.INFO);
        if(myContext!=null) {
            wordsList = new MyFileManager().readFileForWords(myContext, R.raw.constant_word);
        }
        if(!wordsList.isEmpty())
        {
            numbOfWord = wordsList.size();
            launchSession();
        }else
        {
            setErrorState("No words in base");
        }
    }

    @Override
    public void cancel() {
        ifPressed=0;
    }


    /**
     * Sends one post for each attempt of each word; each carries the session fields, the word's
     * data and that word's Base64 audio.
     */
    private void preparePost()
    {
        for(Word word : userVocalSession.getUserPerf())
        {
            for (String attemptText : word.getUserListAttempt()) {
                VocalSessionForPost vocalSessionForPost = new VocalSessionForPost(
                        userVocalSession.getDate(),userVocalSession.getStatus(),
                        userVocalSession.getState(),userVocalSession.getMark(),
                        word.getAttempt(), word.getWordAsked(),attemptText);
                new BottomNavigationFragment.Post(modalite,userVocalSession.getHashUser(),new Gson().toJson(vocalSessionForPost),word.getOutput(),responseCallback).start();
                }
        }
    }

    private void setStartButtonInvisible()
    {
        startButton.setVisibility(View.GONE);
        audioRecordView.setVisibility(View.VISIBLE);
        wordView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.VISIBLE);
        percentView.setVisibility(View.VISIBLE);
        openOrCloseSessionButton.setVisibility(View.VISIBLE);
        changeWordButton.setVisibility(View.VISIBLE);
    }
    private void setStartButtonVisible()
    {
        startButton.setVisibility(View.VISIBLE);
        audioRecordView.setVisibility(View.GONE);
        wordView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        openOrCloseSessionButton.setVisibility(View.GONE);
        changeWordButton.setVisibility(View.GONE);
    }

    private Integer numbOfWord = 0;

    /**
     * Gson serializes these field names directly, so they are the keys in each posted JSON body.
     */
    public class VocalSessionForPost {
        Date session_date_heure;
        int statut;
        int note_attribuee;
        Double note_obtenue_pour_la_session;
        int nombre_essais;
        String mot_demande;
        String mot_reconnu;

        public VocalSessionForPost(Date date,int status,
                                   int state, Double markSession,
                                   int attemptWord, String wordAsked, String userAttempt)
        {
           session_date_heure = date;
           statut = status;
           note_attribuee =state;
           note_obtenue_pour_la_session=markSession;
           nombre_essais = attemptWord;
           mot_demande = wordAsked;
           mot_reconnu = userAttempt;
        }
    }
}
