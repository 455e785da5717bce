package com.elralio.test.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elralio.test.Class.SuiviConcentration;
import com.elralio.test.MainActivity;
import com.elralio.test.R;

/**
 * Used to get patient data about sleeping time and levodopa take
 */
public class SuiviFragment extends Fragment {
    /**
     * activity context
     */
    private Context context;
    /**
     * text view to set message
     */
    private TextView message;
    /**
     * levodopa dose in case of levodopa take
     */
    private double dose;
    /**
     * tracking object
     */
    private SuiviConcentration suivi;
    /**
     * main activity
     */
    private MainActivity mActivity;

    /**
     * Constructor used when the system recreates the fragment; the tracking object is made in onViewCreated
     */
    public SuiviFragment() {
        this(null);
    }

    /**
     * Class constructor
     */
    public SuiviFragment(SuiviConcentration mainSuivi) {
        super(R.layout.fragment_suivi);
        suivi = mainSuivi;
    }

    /**
     * Init main variables and set the clickable button settings
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button levodopa = view.findViewById(R.id.take_levodopa);
        Button coucher_lever = view.findViewById(R.id.coucher_lever);
        Button get_focus = view.findViewById(R.id.get_focus);
        message = view.findViewById(R.id.message);
        context = getContext();
        mActivity = (MainActivity)getActivity();
        if(suivi == null)suivi = new SuiviConcentration();


        // button to ask for the dose taken
        levodopa.setOnClickListener((v) ->{

            popUpMessage();

        });

        // button to get the information about sleeping or waking
        coucher_lever.setOnClickListener((v) ->{
            suivi.coucher_ou_lever();
            mActivity.storeSuivi(suivi);
            if(suivi.getCurrentEtat()){
                Toast.makeText(getContext(), "Etat couché", Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(getContext(), "Etat réveillé", Toast.LENGTH_SHORT).show();
            }
        });

        //button to get the current focus about the CV.
        get_focus.setOnClickListener((v) ->{
            message.setText("concentration : "+suivi.concentration()+"mg");

        });
    }

    /**
     * Popup message to ask for the dose taken, when "j'ai pris mon levodopa" button is clicked
     */
    private void popUpMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // open editable text view to ask for the dose taken
        EditText edit = new EditText(context);

        builder.setMessage("");
        builder.setTitle("Quelle dose de levodopa, en milligrammes, prenez vous ?");
        builder.setView(edit);
        builder.setPositiveButton(getString(R.string.popup_send), (DialogInterface dialogInterface, int i) -> {
            String entry = edit.getText().toString();
            try{
                dose = Double.parseDouble(entry);
                suivi.prise(dose);
                mActivity.storeSuivi(suivi);
                builder.setMessage("");
            }

            catch(NumberFormatException exception){
                Toast.makeText(context, "La reponce ne doit contenire que des chiffres", Toast.LENGTH_SHORT).show();
            }


        });

        builder.show();
    }
}
