package com.elralio.test.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elralio.test.Class.AudioRecordUtil;
import com.elralio.test.Class.MyFileManager;
import com.elralio.test.Class.UserPhonationSession;
import com.elralio.test.Interface.StateDialogInterface;
import com.elralio.test.MainActivity;
import com.elralio.test.R;
import com.google.gson.Gson;

import java.util.Calendar;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 */
public class PhonationFragment extends BottomNavigationFragment implements StateDialogInterface {

    protected String modalite;
    private TextView say;
    private Button start;
    private UserPhonationSession userPhoneSession;
    private Context myContext;
    private MainActivity mActivity;
    private int ifPressed = 0;
    private ProgressBar progressBar;
    private String outPut;


    public PhonationFragment() {
        super(R.layout.fragment_phonation);
    }


    /**
     * Onviewcreate calls right after the onCreateView. Perfect spot to call initialisation methods from UI.
     * Here, we put the onClickListener on the start button
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myContext = getContext();
        modalite = "phonation";
        start = view.findViewById(R.id.button);
        say = view.findViewById(R.id.textView);
        progressBar = view.findViewById(R.id.progressBar);
        mActivity = (MainActivity) getActivity();
        start.setOnClickListener((view1) -> {
            if(mActivity != null && ifPressed == 0) {
                mActivity.stateShowDialog(this);
            }
            ifPressed = 1;
        });
    }

    /**
     * Called when start button was clicked and user selected an answer
     */
    @Override
    public void call() {
        ifPressed = 0;
        start.setVisibility(View.GONE);
        userPhoneSession = new UserPhonationSession();
        startPhonation();
    }

    /**
     * Called when start button was clicked and user didn't select an answer
     */
    @Override
    public void cancel() {
        ifPressed = 0;
    }

    /**
     * After a delay, stops the recording, encodes the audio and resets the layout
     */
    private void stopPhonation() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            AudioRecordUtil.getInstance().stop();

            byte[] out = AudioRecordUtil.getInstance().getBuffer();
            outPut = Base64.encodeToString(out, Base64.DEFAULT);

            AudioRecordUtil.getInstance().releaseOutput();


            progressBar.setVisibility(View.GONE);
            if(mActivity.accord_partage)say.setText("Session terminée ! Vos données ont bien été envoyées à ElraLio");
            else say.setText("Session terminée !");
            start.setText("Recommencer");
            start.setVisibility(View.VISIBLE);
            new Thread(new PhonationFragment.AudioRecordThread()).start();

        }, 5000);
    }

    /**
     * This function will get basic datas in order to save them and send them.
     * If sharing is accepted, it uses the post function to send data to ElraLio's server, then saves the session.
     */
    private void loadPerf() {
        userPhoneSession.setDate(Calendar.getInstance().getTime());
        userPhoneSession.setState(mActivity.state);
        if(mActivity != null) {
            userPhoneSession.setHashUser(mActivity.userHash);
            if (mActivity.accord_partage)
                new Post(modalite, userPhoneSession.getHashUser(), new Gson().toJson(userPhoneSession), outPut, responseCallback).start();
            new MyFileManager().writePerfOnInternalStorage(myContext, new Gson().toJson(userPhoneSession), MyFileManager.directoryPhonationName, MyFileManager.filePhonationBaseName);
            userPhoneSession = null;
        }
    }

    /**
     * Function called once the user selected a state. We set the proper layout.
     */
    private void startPhonation() {
        say.setVisibility(View.VISIBLE);
        say.setText(R.string.phonation_sentence);
        Handler handler = new Handler();

        // set the text and progression bar to tell user to start phonate
        handler.postDelayed(() -> {
            say.setText("begin recording");
            startRecording();
            progressBar.setVisibility(View.VISIBLE);
        }, 4000);

    }

    /**
     * Starts the audio recording and schedules its stop.
     */
    private void startRecording() {
        AudioRecordUtil.getInstance().start();
        stopPhonation();
    }

    /**
     * Runnable saving and sending the session data once recording is over.
     */
    class AudioRecordThread implements Runnable {
        @Override
        public void run() {
            loadPerf();
        }
    }
}
