package com.elralio.test.Fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elralio.test.Class.MyFileManager;
import com.elralio.test.Class.UserTremorSession;
import com.elralio.test.Class.calcul_PSD;
import com.elralio.test.Interface.StateDialogInterface;
import com.elralio.test.MainActivity;
import com.elralio.test.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Used to test the tremor.
 * @see BottomNavigationFragment
 * @see SensorEventListener
 * @see StateDialogInterface
 */
public class TremorFragment extends BottomNavigationFragment implements SensorEventListener, StateDialogInterface {
    /**
     * Button to start the test
     */
    private Button startButton;
    /**
     * The sensor manager
     */
    private SensorManager sensorManager;
    /**
     * ProgressBar to get view of the evolution of the tutorial test
     */
    private ProgressBar progressBar;
    /**
     * Accelerometer values on x, y and z axis
     */
    private float ax = 0, ay = 0, az = 0;
    /**
     * SensorEventListener
     */
    private SensorEventListener listener;
    /**
     * modality
     */
    private String modalite = "tremor";
    /**
     * progression index to stock accelerometer value inside arrays
     */
    int nb;
    /**
     * main activity object
     */
    private MainActivity mActivity;
    /**
     * TexView to write the result when sensors analyse is finished.
     */
    private TextView textView;
    /**
     * frequency window (Hz) used for the power computation
     */
    double [] fenetre = {3.5,12};
    /**
     * x accelerometer array of result
     */
    double [] tabX = new double[500];
    /**
     * y accelerometer array of result
     */
    double [] tabY = new double[500];
    /**
     * z accelerometer array of result
     */
    double [] tabZ = new double[500];
    /**
     * global context file
     */
    private Context myContext;
    /**
     * User unique id, the hash of the pseudo
     */
    private String userHash = "";
    /**
     * Tremor session object
     */
    private UserTremorSession userTremorSession;
    /**
     * ensures that you don't press two times on the button before the program ends
     */
    private int ifPressed = 0;
    /**
     * Constructor class
     */
    public TremorFragment() {
        super(R.layout.fragment_tremor);
        nb = 0;
    }

    /**
     * init variable and get proper pointers when view is fully created
     * @param view View
     * @param savedInstanceState Bundle
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myContext = getContext();
        progressBar = view.findViewById(R.id.progressBar);
        startButton = view.findViewById(R.id.button);
        textView = view.findViewById(R.id.res);
        listener = this;
        mActivity = (MainActivity)getActivity();
        if(mActivity != null) {
            userHash = mActivity.userHash;
            sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        }
        startButton.setOnClickListener((v) -> {
            if(mActivity != null && ifPressed == 0) {
                mActivity.stateShowDialog(this);
            }
            ifPressed = 1;
        });
    }

    /**
     * start transmission with accelerometer
     */
    private void startSensor(){
        Timer timer = new Timer();
        Handler handler = new Handler();

        // This boucle is used to stock values straight into the arrays
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(nb < 500) {
                    tabX[nb] = ax;
                    tabY[nb] = ay;
                    tabZ[nb] = az;
                    nb++;
                }
            }
        },0,10);

        handler.postDelayed(() -> {
            timer.cancel();
            sensorManager.unregisterListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY));
            getResult();
            progressBar.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.VISIBLE);
            writeResult();
            nb = 0;
        },5500);

    }

    /**
     * Used when sensor analysis stopped and we have to write the result in the user session.
     * It converts the session to Json, sends it if sharing is accepted and stores it on the internal storage.
     */
    private void writeResult() {
        userTremorSession.setDate(Calendar.getInstance().getTime());
        userTremorSession.setHashUser(userHash);
        userTremorSession.setState(mActivity.state);
        String s = getTabToString(tabX);
        s += getTabToString(tabY);
        s += getTabToString(tabZ);

        if(mActivity.accord_partage)new Post(modalite, userHash, new Gson().toJson(userTremorSession), s, responseCallback).start();
        new MyFileManager().writePerfOnInternalStorage(myContext, new Gson().toJson(userTremorSession), MyFileManager.directoryTremorName, MyFileManager.fileTremorBaseName);
        userTremorSession = null;
    }

    /**
     * Function to convert each array to an array list form.
     * @param tab double[] array of double
     * @return String array on String format
     */
    private String getTabToString(double[] tab) {
        List<Double> values = new ArrayList<>();
        for(double d : tab) {
            values.add(d);
        }
        return values.toString();
    }

    /**
     * This method use the results of the sensor analysis and apply the Fourier transform to calculate Q1 and Q2
     */
    private void getResult() {
        saveTab();
        double [] res = calcul_PSD.calcul_Qs(tabX,tabY,tabZ,100,fenetre);
        showResult(res);
    }

    /**
     * Set the text view with result
     * @param res array of two values (Q1, Q2)
     */
    private void showResult(double[] res) {
        userTremorSession.setQ1(res[0]);
        userTremorSession.setQ2(res[1]);
        String s = "";
        if(mActivity.accord_partage) s = "Session terminée ! L'importance de vos tremblements est de " + new DecimalFormat("##.#").format(res[1]*100) + "%\n" +
                "Vos données ont bien été envoyées à ElraLio !";
        else s ="Session terminée ! L'importance de vos tremblements est de " + new DecimalFormat("##.#").format(res[1]*100) + "%\n";
        textView.setText(s);
    }

    /**
     * Saving X, Y, Z results file
     */
    private void saveTab(){
        MyFileManager manager = new MyFileManager();
        File directory = manager.getCacheFileDir(myContext, MyFileManager.directoryTremorName);
        String s = allTabToString();
        if(directory != null) {
            File myTextFile = manager.getNewFileText(myContext, MyFileManager.directoryTremorName, MyFileManager.fileTabTremorBaseName);
            userTremorSession.setFileName(myTextFile.getName());
            try {
                FileWriter writer = new FileWriter(myTextFile, false);
                writer.append(s);
                writer.flush();
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * convert a tab name and it's valur into a string
     * @param tab array to convert on string
     * @param tabName string name
     * @return String tabName : [$VALUES]
     */
    private String tabToString(double [] tab, String tabName) {
        String s = tabName + " : [";

        for(double t : tab) {
            s += t + ",";
        }
        s += "]";
        return s;
    }

    /**
     * This function stringify all the tab together ( X, Y, Z)
     * @return tabXYZ
     */
    private String allTabToString(){
        String s = tabToString(tabX,"TabX");
        s += tabToString(tabY, "TabY");
        s += tabToString(tabZ, "TabZ");
        return s;
    }

    /**
     * redefinition function to get the values of the accelerometer
     * @param event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            ax = event.values[0];
            ay = event.values[1];
            az = event.values[2];
        }
    }

    /**
     * Function to start the analyse once the user selected a state.
     */
    @Override
    public void call() {
        textView.setText("");
        ifPressed = 0;
        startButton.setVisibility(View.GONE);
        userTremorSession = new UserTremorSession();
        startSensor();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the state dialog is cancelled, so the button can be used again.
     */
    @Override
    public void cancel() {
        ifPressed = 0;
    }

    /**
     * Releases the accelerometer registered in onViewCreated
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sensorManager.unregisterListener(listener);
    }

    /**
     * Function needed on virtual SensorEventListener
     * @param sensor Sensor
     * @param accuracy Int
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
